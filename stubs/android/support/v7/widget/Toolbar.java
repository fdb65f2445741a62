package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for appcompat-v7's Toolbar, which no registry here serves: the framework Toolbar under
 * the support name, so layouts can declare it.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * This needs API 21, as the framework Toolbar does; appcompat's Toolbar also runs on older
     * versions.
     */
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
