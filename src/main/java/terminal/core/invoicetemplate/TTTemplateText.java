/*
 * Holds the settings of one template text element as a mutable bean: an ID, type, name and content
 * string, a box given by nX, nY, nRight and nBottom, colors, alignment, font width and height, and
 * a current-line counter. It has no logic; each getter returns the last value set, and fields
 * never set stay at 0, false or null.
 */
package terminal.core.invoicetemplate;

import android.graphics.Color;

public class TTTemplateText {
    private int ID;
    private int type;
    private String name;
    private int nClass;
    /**
     * bVisual is a boolean while bPrnted below is an int, so their accessors take and return
     * different types and callers must pass a number to setbPrnted.
     */
    private boolean bVisual;
    private int bPrnted;
    private int nX;
    private int nY;
    private int nRight;
    private int nBottom;
    private String content;
    /**
     * background and FrameColor have no access modifier, so code in the same package can read or
     * replace them without the setters; both start as null.
     */
    Color background;
    private int nKind;
    Color FrameColor;
    private int nAlign;
    /**
     * ncurLine is reached through getNcurLine and setNcurLine, whose capital N differs from the
     * lowercase n prefix of the other accessors.
     */
    private int ncurLine;
    private int nFontWidth;
    private int nFontHeight;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getnClass() {
        return nClass;
    }

    public void setnClass(int nClass) {
        this.nClass = nClass;
    }

    public boolean isbVisual() {
        return bVisual;
    }

    public void setbVisual(boolean bVisual) {
        this.bVisual = bVisual;
    }

    public int getbPrnted() {
        return bPrnted;
    }

    public void setbPrnted(int bPrnted) {
        this.bPrnted = bPrnted;
    }

    public int getnX() {
        return nX;
    }

    public void setnX(int nX) {
        this.nX = nX;
    }

    public int getnY() {
        return nY;
    }

    public void setnY(int nY) {
        this.nY = nY;
    }

    public int getnRight() {
        return nRight;
    }

    public void setnRight(int nRight) {
        this.nRight = nRight;
    }

    public int getnBottom() {
        return nBottom;
    }

    public void setnBottom(int nBottom) {
        this.nBottom = nBottom;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public int getnKind() {
        return nKind;
    }

    public void setnKind(int nKind) {
        this.nKind = nKind;
    }

    public Color getFrameColor() {
        return FrameColor;
    }

    /**
     * The parameter is lowercase frameColor, so the assignment reaches the field FrameColor
     * without a this qualifier.
     */
    public void setFrameColor(Color frameColor) {
        FrameColor = frameColor;
    }

    public int getnAlign() {
        return nAlign;
    }

    public void setnAlign(int nAlign) {
        this.nAlign = nAlign;
    }

    public int getnFontHeight() {
        return nFontHeight;
    }

    public void setnFontHeight(int nFontHeight) {
        this.nFontHeight = nFontHeight;
    }

    public int getnFontWidth() {
        return nFontWidth;
    }

    public void setnFontWidth(int nFontWidth) {
        this.nFontWidth = nFontWidth;
    }

    public int getNcurLine() {
        return ncurLine;
    }

    public void setNcurLine(int ncurLine) {
        this.ncurLine = ncurLine;
    }
}
