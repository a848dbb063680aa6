package org.lanvavo.dingoa.qyxy;

/**
 * Runtime download progress of one course file; QyxyFile holds it without storing it.
 */
public class FileProgress {
}
