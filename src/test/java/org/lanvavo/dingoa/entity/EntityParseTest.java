/*
 * Unit tests that build entity objects from literal JSON, tag strings or positional constructor
 * arguments, then check what their getters return. They cover both full answers and answers with
 * keys missing. They run under Robolectric with a plain Application, so no app setup or server is
 * involved. Each test builds its own objects and shares no state with the others.
 */
package org.lanvavo.dingoa.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirobex.audio.AudioInfo2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Entities read from what the endpoints answer, and the rules their constructors apply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityParseTest {

    @Test
    public void theLoginAnswerGivesTheSessionUser() throws Exception {
        User user = new User(new JSONObject("{\"uid\":\"7\",\"username\":\"13800000007\",\"nickname\":\"张三\","
                + "\"usercode\":\"100007\",\"avatar\":\"a.jpg\",\"avatar_large\":\"A.jpg\",\"job\":\"工程师\","
                + "\"corporation\":\"某公司\",\"teamname\":\"研发部\",\"teamid\":\"12\",\"rand_password\":\"r1\","
                + "\"user_secret\":\"s1\",\"token\":\"t1\",\"rc_token\":\"rc1\",\"device_sn\":\"d1\","
                + "\"workmate_time\":\"0\",\"is_new_user\":1}"));
        // JSON keys and getter names differ here: uid feeds getId, avatar_large feeds
        // getAvatarbig, job feeds getUserjob and corporation feeds getcompany, so these asserts
        // pin that mapping.
        assertEquals("7", user.getId());
        assertEquals("A.jpg", user.getAvatarbig());
        assertEquals("工程师", user.getUserjob());
        assertEquals("某公司", user.getcompany());
        assertEquals("t1", user.getToken());
        // is_new_user arrives as the number 1, not a string, and reads as true.
        assertTrue(user.isNewUser());
        // An answer with only uid and nickname must still construct without throwing; the keys it
        // lacks then read as false or null.
        User old = new User(new JSONObject("{\"uid\":\"8\",\"nickname\":\"李四\"}"));
        assertFalse("no is_new_user is an existing user", old.isNewUser());
        assertNull(old.getToken());
    }

    @Test
    public void theInitAnswerGivesTheRootsVersionAndPeriods() throws Exception {
        SysInitInfo init = new SysInitInfo(new JSONObject("{\"sys_web_root\":\"https://dd.service.example/\","
                + "\"sys_web_service\":\"https://dd.service.example/web/webservice/\",\"sys_pagesize\":\"20\","
                + "\"sys_last_version\":\"7.4.1\",\"sys_must_update\":\"0\",\"sys_pause_service\":\"0\","
                + "\"sys_period_list\":{\"do_period_list\":[\"每天\",\"每周\"],\"summary_period_tip\":\"按周汇报\"}}"));
        assertEquals("https://dd.service.example/web/webservice/", init.getSys_web_service());
        // sys_pagesize arrives as the string "20" but is read back as the int 20, so the
        // constructor converts it.
        assertEquals(20, init.getSys_pagesize());
        // The do_period_list array is kept as its compact JSON text, not as a list, which is why
        // the expected value carries escaped quotes and brackets.
        assertEquals("[\"每天\",\"每周\"]", init.getsys_period_list().getdo_period_list());
        assertEquals("按周汇报", init.getsys_period_list().getsummary_period_tip());
        // With only sys_web_root given, getsys_period_list still returns an object whose fields
        // read null, and the page size falls back to 0.
        SysInitInfo bare = new SysInitInfo(new JSONObject("{\"sys_web_root\":\"x\"}"));
        assertNull("no period list still gives one to read", bare.getsys_period_list().getdo_period_list());
        assertEquals(0, bare.getSys_pagesize());
    }

    @Test
    public void workItemsSortByArchiveTimeOnceArchivedAndVotesBecomeCategory12() throws Exception {
        // Both items carry the same create_time and filed_time, so is_filed alone decides which
        // one becomes sort_time: 0 takes create_time, 1 takes filed_time.
        WorkList open = new WorkList(new JSONObject("{\"id\":5,\"category\":\"2\",\"create_time\":\"2019-01-02\","
                + "\"filed_time\":\"2019-03-04\",\"is_filed\":0,\"multi_task_id\":0}"));
        WorkList filed = new WorkList(new JSONObject("{\"id\":6,\"category\":\"2\",\"create_time\":\"2019-01-02\","
                + "\"filed_time\":\"2019-03-04\",\"is_filed\":1}"));
        assertEquals("2019-01-02", open.sort_time);
        assertEquals("2019-03-04", filed.sort_time);

        // The Vote constructor is positional: as the asserts below show, its second argument
        // becomes post_uid and its fifth becomes content.
        Vote vote = new Vote(9, "21", "甲", "0", "团建去哪", "三个选项", "2019-01-01", "2019-01-01", 0, "", "2019-02-01");
        WorkList item = new WorkList(vote, "7");
        // An item built from a Vote gets category "12", even though the Vote has no category
        // argument.
        assertEquals("12", item.category);
        assertEquals("团建去哪", item.content);
        assertEquals("21", item.post_uid);
        assertEquals("0", item.task_status);
    }

    @Test
    public void noteVoiceTagsTellStoredFromLocalClips() {
        // A src without a leading slash is read as a web path and leaves getPath null; the
        // absolute src below is read as a local path instead.
        AudioInfo stored = new AudioInfo("<audio src='note/20190101/a.amr' duration='12'></audio>");
        assertEquals("note/20190101/a.amr", stored.getWebPath());
        assertNull(stored.getPath());
        assertEquals("12", stored.getDuration());
        AudioInfo local = new AudioInfo("<audio src='/data/rec/b.amr'></audio>");
        assertEquals("/data/rec/b.amr", local.getPath());
        assertNull("no duration in the tag", local.getDuration());
        // The two-argument constructor takes duration first and path second, and getFullPath
        // writes the tag with single quotes, src before duration, which parses back to the same
        // path.
        AudioInfo recorded = new AudioInfo("5", "/data/rec/c.amr");
        assertEquals("<audio src='/data/rec/c.amr' duration='5'></audio>", recorded.getFullPath());
        assertEquals("/data/rec/c.amr", new AudioInfo(recorded.getFullPath()).getPath());
    }

    @Test
    public void playlistItemsRoundTripAndOnlyTrialsAreCut() throws Exception {
        // vipFlag 0 marks a trial; extraInfo is a nested object that comes back whole through
        // getJson.
        AudioInfo2 trial = new AudioInfo2(new JSONObject("{\"url\":\"http://v.example/1.mp3\",\"title\":\"第一课\","
                + "\"vipFlag\":0,\"duration\":60000,\"extraInfo\":{\"cid\":\"3\",\"img\":\"c.jpg\"}}"));
        // The page url is set after parsing, so the round trip through toJson must carry it along
        // for getWebUrl to read it.
        trial.setPageUrl("http://h5.example/course");
        AudioInfo2 back = new AudioInfo2(trial.toJson());
        assertEquals("3", back.getJson().getString("cid"));
        assertEquals("http://h5.example/course", back.getWebUrl());
        assertEquals("a url without a path plays from the url", "http://v.example/1.mp3", back.getPath());
        assertEquals(60000, back.getDuration());
        // Only the flag changes here: with vipFlag 1, getDuration reads 0 instead of the 60000
        // seen above.
        back.setVipFlag(1);
        assertEquals("a member is not cut", 0, back.getDuration());
    }

    @Test
    public void aSavedLocationReadsBack() throws Exception {
        // Positional arguments: the second becomes getLat, the seventh getSitename and the ninth
        // getLocationName.
        Position p = new Position("120.1", "30.2", "浙江", "杭州", "0571", "西湖区", "文三路1号", 12.5f, "某大厦");
        // toJson gives a string, so it is parsed again before the JSON constructor reads it.
        Position back = new Position(new JSONObject(p.toJson()));
        assertEquals("30.2", back.getLat());
        assertEquals("文三路1号", back.getSitename());
        assertEquals("某大厦", back.getLocationName());
        // The eight-argument constructor has no location name, and after a round trip the name
        // reads null rather than some other value.
        assertNull(new Position(new JSONObject(new Position("0", "0", null, null, null, null, null, 0).toJson())).getLocationName());
    }
}
