// Stand-in for TextJustify-Android's TextAlignment (com.bluejamesbond.text.style, not served by any registry).
package com.bluejamesbond.text.style;

public enum TextAlignment {
    LEFT
}
