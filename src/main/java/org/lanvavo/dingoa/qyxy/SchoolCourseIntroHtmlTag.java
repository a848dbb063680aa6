/*
 * Html.TagHandler that deletes whatever text Html.fromHtml emits inside style elements. An opening
 * style tag records the current output length, and the matching closing tag removes everything
 * from there to the end. Any other tag reaching this handler is ignored.
 */
package org.lanvavo.dingoa.qyxy;

import android.text.Editable;
import android.text.Html;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class SchoolCourseIntroHtmlTag implements Html.TagHandler{

    private final String DELETTAG = "style";

    /**
     * Created on the first opening style tag. Using a stack lets nested style tags each cut back
     * to their own start.
     */
    private Stack<Integer> startIndex;

    // open 表示标签开始或者结束若open=true,表示不是闭标签,false是闭标签
    @Override
    public void handleTag(boolean open, String tag, Editable output,
                          XMLReader xmlReader) {

        if (open) {
            handlerStartTAG(tag, output, xmlReader);
        } else {
            handlerEndTAG(tag, output);
        }
    }

    private void handlerStartTAG(String tag, Editable output,
                                 XMLReader xmlReader){
        if(tag.equalsIgnoreCase(DELETTAG)){
            handlerStartDEL(output);
        }
    }

    private void handlerEndTAG(String tag, Editable output) {
        if(tag.equalsIgnoreCase(DELETTAG)){
            handlerEndDEL(output);
        }
    }

    private void handlerStartDEL(Editable output) {
        if (startIndex == null) {
            startIndex = new Stack<Integer>();
        }
        startIndex.push(output.length());
    }

    /**
     * For example, output "ab" has length 2 at the opening tag; after 9 characters of rule text it
     * is 11 long, and replace(2, 11, "") leaves "ab". A closing tag with no recorded start throws,
     * which is ignored and leaves the output unchanged.
     */
    private void handlerEndDEL(Editable output) {
        try {
            output.replace(startIndex.pop(), output.length(), "");
        } catch (Exception e) {
        }
    }
}
