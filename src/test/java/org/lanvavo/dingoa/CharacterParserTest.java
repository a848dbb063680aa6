/*
 * Tests of the CharacterParser singleton. getSelling lowercases and turns Chinese into pinyin,
 * keeps other characters, and maps null to "". getSelling_2 keeps only letters and digits.
 * Comparing getSelling output puts mixed Chinese and Latin names into pinyin order.
 */
package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pinyin spellings that contact, team and position lists sort by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CharacterParserTest {

    private final CharacterParser parser = CharacterParser.getInstance();

    @Test
    public void chineseBecomesLowerCasePinyinAndOtherCharactersStay() {
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("dingding team", parser.getSelling("盯盯 Team"));
        assertEquals("a1-yanfabu", parser.getSelling("A1-研发部"));
        assertEquals("", parser.getSelling(null));
    }

    @Test
    public void sortKeyKeepsOnlyLettersAndDigits() {
        assertEquals("yanfa1bu", parser.getSelling_2("研发-1部"));
        assertEquals("dingdingteam", parser.getSelling_2("盯盯 Team！"));
    }

    @Test
    public void namesSortInPinyinOrder() {
        List<String> names = new ArrayList<String>(Arrays.asList("张伟", "王芳", "李娜", "Alice", "陈静"));
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // The keys compared are alice, chenjing, lina, wangfang and zhangwei, which gives
                // the expected order; lowercasing lets "Alice" sort among the pinyin.
                return parser.getSelling(a).compareTo(parser.getSelling(b));
            }
        });
        assertEquals(Arrays.asList("Alice", "陈静", "李娜", "王芳", "张伟"), names);
    }
}
