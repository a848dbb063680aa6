/*
 * Touch handler for a TextView that sends a finger lift to the clickable image span under it, or
 * else to a plain clickable span. setMax_x supplies two horizontal bounds that hold back clicks in
 * a band of the line. Because getInstance returns one shared object, those bounds apply to every
 * widget using it.
 */
package org.lanvavo.dingoa;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {

  /**
   * Created on the first getInstance call, so max_x and max_x2 set through it apply to every
   * TextView using this handler.
   */
  private static ClickableMovementMethod sInstance;

  public static ClickableMovementMethod getInstance() {
    if (sInstance == null) {
      sInstance = new ClickableMovementMethod();
    }

    return sInstance;
  }

  @Override public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_UP) {
      // Maps the touch point from view coordinates to layout coordinates by removing padding and
      // adding scroll. For example, x=150 with 20px of left padding and scrollX 0 gives 130.
      int x = (int) event.getX();
      int y = (int) event.getY();

      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off;
      off = layout.getOffsetForHorizontal(line, x);

      ClickableSpan[] link = null;
      //判断是否可以点击
      boolean clickable = true;
      // A tap left of max_x2 that maps to the same character offset as max_x skips the
      // ClickableSpan lookup, so link stays null and no text link fires.
      if (x < max_x2) {
        int off2 = layout.getOffsetForHorizontal(line, max_x);
        if (off == off2) {
          clickable = false;
        }
      }
      if (clickable) {
        link = buffer.getSpans(off, off, ClickableSpan.class);
      }

      // Image spans are looked up even when clickable is false, and they take precedence over text
      // links.
      ClickableImageSpan[] link_image = buffer.getSpans(off, off, ClickableImageSpan.class);
      if (link_image.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          // A tap strictly between max_x2 and max_x is consumed without clicking anything.
          if (x < max_x) {
            if (x > max_x2) {
              return true;
            }
          }
          // With two image spans at the offset, the one ending later in the buffer receives the
          // click.
          if (link_image.length > 1) {
            if (buffer.getSpanEnd(link_image[1]) > buffer.getSpanEnd(link_image[0])) {
              link_image[1].onClick(widget);
            } else {
              link_image[0].onClick(widget);
            }
          } else {
            link_image[0].onClick(widget);
          }
        } else if (action == MotionEvent.ACTION_DOWN) {
          if (link_image.length > 1) {
            if (buffer.getSpanEnd(link_image[1]) > buffer.getSpanEnd(link_image[0])) {
              Selection.setSelection(buffer, buffer.getSpanEnd(link_image[1]));
            } else {
              Selection.setSelection(buffer, buffer.getSpanEnd(link_image[0]));
            }
          } else {
            Selection.setSelection(buffer, buffer.getSpanEnd(link_image[0]));
          }
        }
        return true;
      }
      if (link != null && link.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          if (x < max_x) {
            if (x > max_x2) {
              return true;
            }
          }
          Log.e("tag", "linkup==link.leag==>" + link.length + "<==>" + link_image.length);
          // When several spans cover the offset, the second one returned gets the click.
          if (link.length > 1) {
            link[1].onClick(widget);
          } else {
            link[0].onClick(widget);
          }
        } else if (action == MotionEvent.ACTION_DOWN) {
          Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
        }
        return true;
      } else {
        // Nothing was hit, so the selection is cleared and false lets normal touch handling
        // continue.
        Selection.removeSelection(buffer);
      }
    }

    return false;
  }

  private int max_x;
  private int max_x2;

  public void setMax_x(int max_x, int max_x2) {
    this.max_x = max_x;
    this.max_x2 = max_x2;
  }
}
