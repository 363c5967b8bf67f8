/*
 * Opens the editor on the file named by the audio system property, with its length measured by
 * ffprobe, and prints the start and end labels. Without the property, new File(null) throws
 * NullPointerException.
 */
package com.mitatec.statusmaker.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the device and opens the editor on the audio file named
 * by -Daudio, as Android starts it, then prints its labels. The README's start command runs it;
 * a plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {

    @Test
    public void start() throws Exception {
        String path = new File(System.getProperty("audio")).getAbsolutePath();
        // Seconds times 1000, truncated by the cast, so 4.0235 s becomes 4023 ms.
        AudioEditActivity editor = Editor.open(path, (int) (1000 * Editor.seconds(path)));
        System.out.println("Editor opened on " + path + ": start " + editor.startText.getText() + ", end " + editor.endText.getText());
    }
}
