/*
 * Holds process-wide lesson settings as static int flags, plus a static list of allowed users.
 * setConfig overwrites all eleven flags at once and logs them. resetConfig restores the starting
 * values and empties the list. Any code reading the fields sees whatever the last of those calls
 * stored.
 */
package app.lesson.member;

import app.common.log.LogManager;

import java.util.ArrayList;
import java.util.List;

public class CourseOnlineConfig {
    /**
     * The flags hold 1 or 0 here. The initial values below are the same ones resetConfig restores.
     */
    public static int isAllowToLeave = 1;

    public static int isAllowUnmuteSelf = 1;

    public static int isLockMeet = 0;

    public static int isMuteAll = 0;

    public static int isAllowExitChat = 0;

    public static int isCloseVideoAll = 0;

    public static int isAllowVideoSelf = 1;

    public static int isCloseScreenAll = 0;

    public static int isAllowScreenSelf = 1;

    public static int waterMark = 0;

    public static int dynamicWaterMark = 0;

    /**
     * setConfig never touches this list. Only resetConfig clears it, so entries otherwise stay in
     * place.
     */
    public static List<String> allowedUsers = new ArrayList<>();

    public static void setConfig(int isAllowToLeave, int isAllowUnmuteSelf, int isLockMeet, int isMuteAll, int
            isAllowExitChat,
                                 int isCloseVideoAll, int isAllowVideoSelf, int isCloseScreenAll, int
                                         isAllowScreenSelf, int waterMark,
                                 int dynamicWaterMark) {
        CourseOnlineConfig.isAllowToLeave = isAllowToLeave;
        CourseOnlineConfig.isAllowUnmuteSelf = isAllowUnmuteSelf;
        CourseOnlineConfig.isLockMeet = isLockMeet;
        CourseOnlineConfig.isMuteAll = isMuteAll;
        CourseOnlineConfig.isAllowExitChat = isAllowExitChat;
        CourseOnlineConfig.isCloseVideoAll = isCloseVideoAll;
        CourseOnlineConfig.isAllowVideoSelf = isAllowVideoSelf;
        CourseOnlineConfig.isCloseScreenAll = isCloseScreenAll;
        CourseOnlineConfig.isAllowScreenSelf = isAllowScreenSelf;
        CourseOnlineConfig.waterMark = waterMark;
        CourseOnlineConfig.dynamicWaterMark = dynamicWaterMark;
        // The log line reads every flag back after assignment, so it shows the values actually
        // stored.
        LogManager.getInstance().log("isAllowToLeave = " + CourseOnlineConfig.isAllowToLeave + " isAllowUnmuteSelf = " +
                CourseOnlineConfig.isAllowUnmuteSelf + " isLockMeet = " + CourseOnlineConfig.isLockMeet + " isMuteAll = "
                + CourseOnlineConfig.isMuteAll + " isAllowExitChat = " + CourseOnlineConfig.isAllowExitChat + " " +
                "isCloseVideoAll = " + CourseOnlineConfig.isCloseVideoAll + " isAllowVideoSelf = " + CourseOnlineConfig
                .isAllowVideoSelf
                + " isCloseScreenAll = " + CourseOnlineConfig.isCloseScreenAll + " isAllowScreenSelf = " +
                CourseOnlineConfig.isAllowScreenSelf + " waterMark = " + CourseOnlineConfig.waterMark +
                " dynamicWaterMark = " + CourseOnlineConfig.dynamicWaterMark);

    }

    public static void resetConfig() {
        // These values must stay in step with the field initializers above, since together they
        // define the starting state.
        LogManager.getInstance().log("CourseOnlineConfig--init----");
        isAllowToLeave = 1;

        isAllowUnmuteSelf = 1;

        isLockMeet = 0;

        isMuteAll = 0;

        isAllowExitChat = 0;

        isCloseVideoAll = 0;

        isAllowVideoSelf = 1;

        isCloseScreenAll = 0;

        isAllowScreenSelf = 1;

        waterMark = 0;

        dynamicWaterMark = 0;

        // Clears the list in place, so any holder of this same list object also sees it empty.
        allowedUsers.clear();
    }
}
