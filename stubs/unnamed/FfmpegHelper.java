package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the FFmpeg library for Android: runs the machine's ffmpeg program with the given
 * arguments off the main thread, and reports on the main thread: onStart, onProgress for each
 * line that FFmpeg prints, onSuccess or onFailure by its exit code, then onFinish.
 */
public class FfmpegHelper {
    private static FfmpegHelper instance;
    private Boolean supported;

    /**
     * The context is ignored and one shared instance is kept. This stub runs whatever ffmpeg
     * program the machine has, while the library it imitates runs an ffmpeg binary it ships inside
     * the app.
     */
    public static synchronized FfmpegHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegHelper();
        }
        return instance;
    }

    /** Whether the ffmpeg program runs here. */
    public boolean isSupported() {
        if (supported == null) {
            try {
                supported = new ProcessBuilder("ffmpeg", "-version").start().waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Each call starts a new thread, even while another command is still running. The library
     * refuses a second command in that case by throwing its command-already-running exception, and
     * this stub has no such check.
     */
    public void execute(String[] args, final FfmpegResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        final List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, "ffmpeg");
        handler.onStart();
        new Thread() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    // FFmpeg ends its progress lines with '\r' and its other lines with '\n'.
                    Scanner lines = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
                    while (lines.hasNext()) {
                        final String line = lines.next();
                        output.append(line).append('\n');
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(line);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    success = false;
                }
                final String result = output.toString();
                final boolean succeeded = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }.start();
    }
}
