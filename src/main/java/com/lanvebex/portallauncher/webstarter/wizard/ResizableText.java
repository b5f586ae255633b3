/*
 * Splits the text at spaces into one label per word, laid out in a left-aligned flow with no gaps,
 * so the words wrap onto new rows as the panel narrows.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

class ResizableText extends Panel {

    public ResizableText(String txt) {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        StringTokenizer st = new StringTokenizer(txt, " ");
        while (st.hasMoreTokens()) {
            Label lbl = new Label(st.nextToken());
            add(lbl);
        }
        validate();
    }

}
