/*
 * Runs the app in a JVM as an interactive session: start seeds ServerSP and launches MainActivity,
 * then a read loop applies each command to the top activity and prints the screen. The two deques
 * model Android's back stack: stack holds one controller per open activity, starts holds the start
 * record of each of them except the bottom one, and run updates both whenever the top activity
 * starts another or finishes. find resolves a command's target first as a view id name, then as
 * shown text, while print and describe write out the top screen. Once the stack empties, the
 * closed notice is printed and the loop stops.
 */
package ai.garvoza.harpmon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.VisionServer;

/**
 * The README's start. It plays Android's part under Robolectric: starts the vision server
 * stand-in, stores its address and a UUID as the settings screen does, grants the camera
 * permission, launches MainActivity and lets it run. Then it reads commands from standard input,
 * one per line, and prints the screen after each:
 * tap ID|TEXT, hold ID|TEXT, type ID TEXT, pick ID POSITION, back, wait SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The top controller is the screen that commands act on; an empty stack means the app has
     * closed and ends the read loop.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Pushed together with each started controller and popped when that controller finishes, so it
     * always holds one entry fewer than stack; the bottom MainActivity has no start record.
     */
    private final Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();

    /**
     * Runs this class through JUnitCore so the Robolectric runner sets up the Android environment,
     * prints the stack trace of any failure and exits with 1 on failure, 0 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        VisionServer server = VisionServer.launch();
        // The UUID comes from the system property uuid, or device-0001 when that property is not
        // set.
        ServerSP.getInstance(App.getContext()).edit()
                .putServerAddress(server.address())
                .putServerList(server.address())
                .setUuid(System.getProperty("uuid", "device-0001"))
                .commit();
        // The camera permission is granted on the application shadow before MainActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        // Gives the first screen three seconds of looper time before it is printed.
        run(3);
        print(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Stops on end of input or once the app has closed, whichever comes first.
        for (String line; !stack.isEmpty() && (line = input.readLine()) != null; ) {
            // The limit of 3 keeps inner spaces in the last word: "type editTextUuid my id" gives
            // type, editTextUuid and "my id".
            String[] words = line.trim().split("\\s+", 3);
            // Everything after the command word, so "tap Save all" looks for a view named or
            // showing "Save all".
            String target = line.trim().substring(words[0].length()).trim();
            Activity activity = stack.peek().get();
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                    case "tap": find(activity, target).performClick(); break;
                    case "hold": find(activity, target).performLongClick(); break;
                    // A type command with no text clears the field.
                    case "type": ((TextView) find(activity, words[1])).setText(words.length > 2 ? words[2] : ""); break;
                    case "pick": ((AdapterView<?>) find(activity, words[1])).setSelection(Integer.parseInt(words[2])); break;
                    case "back": activity.onBackPressed(); break;
                    case "wait": run(Integer.parseInt(words[1])); break;
                    default: throw new IllegalArgumentException("unknown command");
                }
            } catch (RuntimeException e) {
                // A missing word, an unparsable number, a view of the wrong kind or an unknown
                // target lands here: the usage line is printed and the session goes on. Checked
                // exceptions from run are not caught and end the test.
                System.out.println(e + "; commands: tap ID|TEXT, hold ID|TEXT, type ID TEXT, pick ID POSITION, back, wait SECONDS");
            }
            // Every command is followed by two seconds of looper time, so its effects show in the
            // printed screen.
            run(2);
            print(server);
        }
        server.stop();
    }

    /** Runs the main looper in step with real time, opening and closing activities as Android would. */
    private void run(int seconds) throws Exception {
        // The deadline is wall-clock time. Each pass advances the main looper by 50 ms and also
        // sleeps 50 ms, so posted work keeps pace with background threads and servers that run in
        // real time.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end && !stack.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            ActivityController<? extends Activity> top = stack.peek();
            // A plain start is recorded with a negative request code; the check below then
            // delivers no result for it.
            ShadowActivity.IntentForResult started = shadowOf(top.get()).getNextStartedActivityForResult();
            if (started != null) {
                // The caller is paused and stopped before the started activity is built from the
                // recorded intent.
                top.pause().stop();
                starts.push(started);
                // Fails with ClassCastException when the started component is not an Activity.
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(type, started.intent).setup());
            } else if (top.get().isFinishing()) {
                // The finished activity is taken off and destroyed; top still refers to it, so its
                // result can be read below.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    ShadowActivity.IntentForResult start = starts.pop();
                    // The activity below is restarted and receives the result before it resumes,
                    // in Android's order of onActivityResult before onResume.
                    stack.peek().restart();
                    if (start.requestCode >= 0) {
                        // receiveResult uses the recorded intent to find the original request code
                        // and passes the result code and intent that the finished activity set.
                        shadowOf(stack.peek().get()).receiveResult(start.intent,
                                shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                    }
                    stack.peek().resume();
                }
            }
        }
    }

    private static View find(Activity activity, String name) {
        // getIdentifier gives 0 when the app declares no id of that name; the name is then taken
        // as visible text and searched for from the content root.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? findText(activity.findViewById(android.R.id.content), name) : activity.findViewById(id);
        // An id that exists but is not on this screen also gives null here.
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on this screen");
        }
        return view;
    }

    private static View findText(View view, String text) {
        // Depth first in child order; the first shown TextView whose entire text equals the target
        // wins, and partial matches do not count.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print(VisionServer server) {
        if (stack.isEmpty()) {
            System.out.println("== the app has closed ==");
            return;
        }
        Activity activity = stack.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        describe(activity.findViewById(android.R.id.content));
        // lastDetection stays null until the server has answered an IMAGE request.
        System.out.println("(server's last detection: " + server.lastDetection + ")");
    }

    /** One line for each shown view that has an id: its text, state or image. */
    private static void describe(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Views without an id, and the content root, print nothing, but their children are still
        // visited.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String state = "shown";
            // Spinner and CompoundButton are tested before TextView because CompoundButton is
            // itself a TextView and would otherwise print without its checked state.
            if (view instanceof Spinner) {
                state = "selected " + ((Spinner) view).getSelectedItem() + " of " + ((Spinner) view).getCount();
            } else if (view instanceof CompoundButton) {
                state = (((CompoundButton) view).isChecked() ? "checked" : "unchecked") + " \"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof TextView) {
                state = "\"" + ((TextView) view).getText() + "\"" + colour(view, ((TextView) view).getCurrentTextColor());
            } else if (view instanceof ImageView) {
                state = image(((ImageView) view).getDrawable());
            }
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + state);
        }
        // Children of adapter views, such as spinner rows, are left out; the spinner line already
        // gives the selection and the count.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String colour(View view, int colour) {
        // Only exact matches with the app's red, green and blue colours are named; any other
        // colour adds nothing.
        return colour == view.getContext().getColor(R.color.red) ? " (red)"
                : colour == view.getContext().getColor(R.color.green) ? " (green)"
                : colour == view.getContext().getColor(R.color.blue) ? " (blue)" : "";
    }

    /** For a bitmap: its size and where its not fully transparent pixels lie. */
    private static String image(Drawable drawable) {
        // A drawable that is not a bitmap prints as "image"; no drawable, or a bitmap drawable
        // without a bitmap, prints as "no image".
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap == null) {
            return drawable == null || drawable instanceof BitmapDrawable ? "no image" : "image";
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bounds start inverted, so right stays -1 when no pixel counts and the image is
        // reported blank.
        int left = width, top = height, right = -1, bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is the top 8 bits. In a 10x4 bitmap whose only visible pixel is index
            // 23, column 23 % 10 = 3 and row 23 / 10 = 2 give "10x4 bitmap, drawn within
            // (3,2)-(3,2)".
            if (pixels[i] >>> 24 != 0) {
                left = Math.min(left, i % width);
                right = Math.max(right, i % width);
                top = Math.min(top, i / width);
                bottom = Math.max(bottom, i / width);
            }
        }
        return width + "x" + height + (right < 0 ? " bitmap, blank"
                : " bitmap, drawn within (" + left + "," + top + ")-(" + right + "," + bottom + ")");
    }
}
