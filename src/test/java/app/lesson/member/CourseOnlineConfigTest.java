/*
 * Checks that CourseOnlineConfig.resetConfig undoes setConfig. The test first moves fields away
 * from their defaults and puts one user into allowedUsers. It then expects every switch back at
 * its default and the list empty.
 */
package app.lesson.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseOnlineConfigTest {

    @Test
    public void resetConfigRestoresTheDefaultsAndEmptiesAllowedUsers() {
        // The eleven values go in setConfig's parameter order. The two asserts that follow confirm
        // isAllowToLeave became 0 and dynamicWaterMark became 1, so the reset has to change them
        // visibly.
        CourseOnlineConfig.setConfig(0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1);
        CourseOnlineConfig.allowedUsers.add("1001");
        assertEquals(0, CourseOnlineConfig.isAllowToLeave);
        assertEquals(1, CourseOnlineConfig.dynamicWaterMark);

        CourseOnlineConfig.resetConfig();

        assertEquals(1, CourseOnlineConfig.isAllowToLeave);
        assertEquals(1, CourseOnlineConfig.isAllowUnmuteSelf);
        assertEquals(0, CourseOnlineConfig.isLockMeet);
        assertEquals(0, CourseOnlineConfig.isMuteAll);
        assertEquals(0, CourseOnlineConfig.isAllowExitChat);
        assertEquals(0, CourseOnlineConfig.isCloseVideoAll);
        assertEquals(1, CourseOnlineConfig.isAllowVideoSelf);
        assertEquals(0, CourseOnlineConfig.isCloseScreenAll);
        assertEquals(1, CourseOnlineConfig.isAllowScreenSelf);
        assertEquals(0, CourseOnlineConfig.waterMark);
        assertEquals(0, CourseOnlineConfig.dynamicWaterMark);
        // The config is static, so a reset that left allowedUsers filled would carry over into
        // later tests in the same process.
        assertTrue(CourseOnlineConfig.allowedUsers.isEmpty());
    }
}
