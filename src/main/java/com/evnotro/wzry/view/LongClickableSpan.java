/*
 * Clickable text span that adds an abstract long-press callback for subclasses.
 */
package com.evnotro.wzry.view;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class LongClickableSpan extends ClickableSpan {
    public abstract void onLongClick(View view);
}
