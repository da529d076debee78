/*
 * One search hit to highlight: the text, its chapter index and the character offset where the
 * search starts. The id is the current time in milliseconds, and it names the marker span so
 * JavaScript can find the hit.
 */
package pl.quaderex.epub.renderer.model;

import java.util.Calendar;

public class SearchNeedle {
    public long id;
    public String needle;
    public int chapterIndex;
    public int position;

    public SearchNeedle(String needle, int chapterIndex, int position) {
        this.needle = needle;
        this.chapterIndex = chapterIndex;
        this.position = position;
        id = Calendar.getInstance().getTimeInMillis();
    }

    public int length() {
        return needle.length();
    }

}
