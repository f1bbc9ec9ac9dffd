package com.norsaria.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Values shared by the screens.
 */
public class Const {

    /** Unseen messages of the student, shown as the launcher badge. */
    public static int NOT_SEEN_MESSAGES = 0;

    /**
     * The id stops at the first character that is not a letter, digit, "_" or "-". So
     * "youtu.be/ab-1?t=5" gives "ab-1".
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:watch\\?(?:.*&)?v=|youtu\\.be/|embed/)([\\w-]+)");

    /**
     * The video id of a YouTube link (watch?v=ID, youtu.be/ID, embed/ID), or "" when it has none.
     */
    public static String getidvideo(String youtubeLink) {
        // A null link is matched as "", so it yields "" rather than throwing.
        Matcher m = YOUTUBE_ID.matcher(youtubeLink == null ? "" : youtubeLink);
        return m.find() ? m.group(1) : "";
    }
}
