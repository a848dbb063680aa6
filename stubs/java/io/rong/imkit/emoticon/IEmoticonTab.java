// Stands in for the RongCloud IM SDK (not served): a tab of the emoticon board. The stand-in's
// input has no emoticon board, so nothing is asked of a tab.
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
