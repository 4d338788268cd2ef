/*
 * Holds only the Context it is constructed with and has no behavior.
 */
package com.garbevan.wordbyword;

import android.content.Context;

public class LetterClass {
    Context context = null;
    public LetterClass(Context context)
    {
        super();
        this.context = context;
    }
}
