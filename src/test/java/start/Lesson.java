/*
 * Runs the lesson screen through LessonHarness for a BackendServer lesson chosen by UUID, and
 * prints its title, time, member count, state and member rows. Options come as KEY=VALUE after the
 * UUID. The other members join first, over the chosen engine. The user then opens the screen and
 * waits until the member list is filled. The given number of seconds passes on both the real clock
 * and the looper clock. Finally the user presses back, and the run waits until the server has
 * recorded that user's end status.
 */
package start;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonHarness;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/**
 * Starts the lesson screen for a lesson of the stand-in server and prints what it shows:
 * {@code -Dstart="Lesson UUID [puid=P] [engine=agora|second] [members=P,P…] [seconds=N]"}. The user P
 * (default 20002) joins over the engine; each member of {@code members} (default 20001) joins too, as a
 * second client in this process; after {@code seconds} (default 3) the user leaves (back).
 */
@RunWith(RobolectricTestRunner.class)
public class Lesson {

    @Test
    public void run() throws Exception {
        String[] args = Launch.args();
        Map<String, String> options = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            // Without '=', eq is -1, so the key becomes the empty string and the value is the
            // whole argument.
            int eq = args[i].indexOf('=');
            options.put(args[i].substring(0, Math.max(eq, 0)), args[i].substring(eq + 1));
        }
        LessonHarness lesson = new LessonHarness();
        // With no UUID the empty string is looked up, which normally ends in the not-found branch
        // that lists the server's lessons.
        BackendServer.Meeting meeting = lesson.server.meeting(args.length > 0 ? args[0] : "");
        if (meeting == null) {
            System.out.println("no such lesson: " + (args.length > 0 ? args[0] : "(none given)")
                    + "; the server has " + lesson.server.meetings.keySet());
            lesson.close();
            return;
        }
        String puid = options.getOrDefault("puid", "20002");
        // Any engine value other than second uses the default engine.
        boolean second = "second".equals(options.get("engine"));
        System.out.println("server: " + lesson.server.url());
        System.out.println("lesson " + meeting.uuid + " over " + (second ? "the second engine" : "Agora")
                + " as " + puid + " (" + LessonHarness.name(puid) + ")");

        for (String member : options.getOrDefault("members", LessonHarness.TEACHER).split(",")) {
            // Empty entries, such as one after a trailing comma, are skipped, as is the user
            // itself.
            if (!member.isEmpty() && !member.equals(puid)) {
                if (second) {
                    lesson.engineMember(member);
                } else {
                    lesson.member(member);
                }
            }
        }
        // The harness meeting for the chosen engine, given this lesson's uuid and id.
        MeetingBean bean = LessonHarness.meeting(second ? LessonHarness.SECOND_ENGINE : LessonHarness.AGORA);
        bean.uuid = meeting.uuid;
        bean.id = meeting.id;
        lesson.open(lesson.intent(puid, bean));
        // Waits until there is at least one row and no row is only digits.
        lesson.until(() -> !lesson.rows().isEmpty() && lesson.rows().stream().noneMatch(row -> row.matches("\\d+")));
        print("joined", lesson);
        long seconds = Long.parseLong(options.getOrDefault("seconds", "3"));
        // Real sleep and looper time advance together, 100 ms at a time, so work on other threads
        // and posted tasks both move on.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            lesson.idleFor(100);
        }
        print("after " + seconds + " s", lesson);

        lesson.screen.onBackPressed();
        // Back ends the user's session. The run waits until the server holds an end status for
        // that user before reporting it.
        lesson.until(() -> meeting.endStatuses.containsKey(puid));
        System.out.println("back: screen closing " + lesson.screen.isFinishing() + ", lesson running "
                + LessonOnlineManager.isLiveActive() + "; server: end status " + meeting.endStatuses.get(puid));
        lesson.close();
    }

    private static void print(String when, LessonHarness lesson) {
        RecyclerView list = lesson.screen.findViewById(R.id.rv_lesson_members);
        lesson.rows();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView role = list.getChildAt(i).findViewById(R.id.tv_role);
            // The role is added in parentheses only while its view is visible.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText()
                    + (role.getVisibility() == View.VISIBLE ? " (" + role.getText() + ")" : ""));
        }
        System.out.println(when + ": \"" + lesson.text(R.id.tv_lesson_title) + "\", " + lesson.text(R.id.tv_lesson_time)
                + ", " + lesson.text(R.id.tv_lesson_members) + ", state \"" + lesson.text(R.id.tv_lesson_state)
                + "\"; members: " + String.join(", ", rows));
    }
}
