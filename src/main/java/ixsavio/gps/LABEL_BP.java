/*
 * A map label that adds drawing style to LABEL: line and text colours, line width, font size, bold
 * and visibility.
 */
package ixsavio.gps;

public class LABEL_BP extends LABEL {
    public int color_line;
    public int color_text_1;
    public int color_text_2;
    public int width;
    public float font_size;
    public boolean bold, show;

    public LABEL_BP() {
        color_line = 0;
        color_text_1 = 0;
        color_text_2 = 0;
        width = 7;
        font_size = (float) 14;
        bold = false;
        show = false;
    }
}
