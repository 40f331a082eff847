package com.elnoren.mobile.conferencesw.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LessonBeansTest {

    private static final String MEETING = "{\"puid\":\"9\",\"uuid\":\"u1\",\"id\":12,\"jobUrl\":\"https://job\","
            + "\"meetClass\":{\"chatId\":\"c1\",\"classId\":\"k1\",\"courseId\":\"o1\",\"className\":\"Math\",\"clazzMemberRole\":3},"
            + "\"meetExtend\":{\"isMuteAll\":1},"
            + "\"forwardCon\":{\"resUrl\":\"https://page\",\"showContent\":1,\"resTitle\":\"T\",\"cataid\":\"100\"},"
            + "\"meetAuth\":{},"
            + "\"groupInfo\":{\"activityId\":5,\"meet_activityId\":6,\"activityGroupType\":2,\"activityTitle\":\"G\"},"
            + "\"recordData\":{\"resourceId\":\"r1\",\"sid\":\"s1\",\"recordPuid\":\"9\"}}";

    @Test
    public void meetingFromServerJsonSurvivesTheParcel() {
        MeetingBean bean = new Gson().fromJson(MEETING, MeetingBean.class);
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MeetingBean back = MeetingBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("k1", back.meetClass.classId);
        assertEquals(3, back.meetClass.clazzMemberRole);
        assertEquals(1, back.meetExtend.isMuteAll);
        assertEquals("100", back.forwardCon.cataid);
        assertEquals(1, back.forwardCon.showContent);
        assertNotNull(back.meetAuth);
        assertEquals(6, back.groupInfo.meet_activityId);
        assertEquals("G", back.groupInfo.activityTitle);
        assertEquals("s1", back.recordData.sid);
        assertEquals("9", back.recordData.recordPuid);
        // Read after every nested bean, so a bean that parcels out of step shifts it.
        assertEquals("https://job", back.jobUrl);
    }

    @Test
    public void recordAndCourseListsAreReadAsTheManagerReadsThem() {
        Gson gson = new Gson();
        MeetRecordData record = gson.fromJson("{\"idStr\":\"77\",\"recordData\":"
                + "\"{\\\"resourceId\\\":\\\"r2\\\",\\\"sid\\\":\\\"s2\\\",\\\"recordPuid\\\":\\\"8\\\"}\"}", MeetRecordData.class);
        record.mRecordData = gson.fromJson(record.recordData, new TypeToken<RecordData>() {
        }.getType());
        assertEquals("77", record.idStr);
        assertEquals("r2", record.mRecordData.resourceId);
        assertEquals("8", record.mRecordData.recordPuid);

        List<Course> courses = gson.fromJson("[{\"id\":\"c9\",\"name\":\"x\"}]", new TypeToken<List<Course>>() {
        }.getType());
        BaseGearBean course = courses.get(0);
        assertEquals("c9", course.id);
    }

    @Test
    public void roleCodesMapToRolesAndSortHostsFirst() {
        CourseTeacher teacher = CourseTeacher.CREATOR.createFromParcel(Parcel.obtain());
        int[] codes = {0, 1, 2, 3, 4, 99};
        MeetRole[] roles = {MeetRole.CREATOR, MeetRole.TEACHER, MeetRole.ASSISTANT, MeetRole.STUDENT,
                MeetRole.SPECTATOR, MeetRole.STUDENT};
        for (int i = 0; i < codes.length; i++) {
            teacher.setRole(codes[i]);
            assertEquals(roles[i], teacher.getRole());
        }
        assertTrue(MeetRole.TEACHER.value < MeetRole.ASSISTANT.value);
        assertTrue(MeetRole.ASSISTANT.value < MeetRole.STUDENT.value);
        assertTrue(MeetRole.STUDENT.value < MeetRole.SPECTATOR.value);
    }

    @Test
    public void aLoweredHandFindsTheRaisedOneByPuidAlone() {
        List<RaiseHandsPerson> hands = new ArrayList<>();
        hands.add(new RaiseHandsPerson("7", "Ann", 100L));
        assertTrue(hands.contains(new RaiseHandsPerson("7", "Ann", 100L)));
        assertFalse(hands.contains(new RaiseHandsPerson("8", "Ann", 100L)));
        assertTrue(hands.remove(new RaiseHandsPerson("7", "", 0L)));
        assertTrue(hands.isEmpty());
    }

    @Test
    public void aMemberWithoutANameShowsItsUserName() {
        LessonMember member = new LessonMember();
        member.setUsername("ann01");
        assertEquals("ann01", member.getName());
        member.setName("Ann");
        assertEquals("Ann", member.getName());
    }
}
