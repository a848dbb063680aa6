/*
 * Reads six per-type counts and a VIP string from a JSON object keyed "1" to "6" and "is_vip",
 * then derives one boolean flag per type from that string. The constructor does both steps in
 * order, so the flags are set once from the parsed is_vip, and setIs_vip later does not recompute
 * them. Counts default to 0 and flags to false when data is missing. After parsing, the full state
 * is logged through the inherited log_i.
 */
package org.lanvavo.dingoa.schoolCollege.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class CollegeTypeNum extends BaseManager {

    /**
     * Counts for the JSON keys "1" to "6" in order; a missing or null key leaves 0.
     */
    private int one;
    private int two;
    private int three;
    private int four;
    private int five;
    private int six;
    private String is_vip;

    public int getOne() {
        return one;
    }

    public void setOne(int one) {
        this.one = one;
    }

    public int getTwo() {
        return two;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    public int getThree() {
        return three;
    }

    public void setThree(int three) {
        this.three = three;
    }

    public int getFour() {
        return four;
    }

    public void setFour(int four) {
        this.four = four;
    }

    public int getFive() {
        return five;
    }

    public void setFive(int five) {
        this.five = five;
    }

    public int getSix() {
        return six;
    }

    public void setSix(int six) {
        this.six = six;
    }

    /**
     * Returns "" for null, so callers can test the value without a null check.
     */
    public String getIs_vip() {
        if (is_vip == null) {
            return "";
        }
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * Set in the constructor from is_vip; the setters change them independently of is_vip.
     */
    private boolean isVipOne = false;
    private boolean isVipTwo = false;
    private boolean isVipThree = false;
    private boolean isVipFour = false;
    private boolean isVipFive = false;
    private boolean isVipSix = false;

    public boolean isVipOne() {
        return isVipOne;
    }

    public void setVipOne(boolean vipOne) {
        isVipOne = vipOne;
    }

    public boolean isVipTwo() {
        return isVipTwo;
    }

    public void setVipTwo(boolean vipTwo) {
        isVipTwo = vipTwo;
    }

    public boolean isVipThree() {
        return isVipThree;
    }

    public void setVipThree(boolean vipThree) {
        isVipThree = vipThree;
    }

    public boolean isVipFour() {
        return isVipFour;
    }

    public void setVipFour(boolean vipFour) {
        isVipFour = vipFour;
    }

    public boolean isVipFive() {
        return isVipFive;
    }

    public void setVipFive(boolean vipFive) {
        isVipFive = vipFive;
    }

    public boolean isVipSix() {
        return isVipSix;
    }

    public void setVipSix(boolean vipSix) {
        isVipSix = vipSix;
    }

    public CollegeTypeNum(JSONObject object) throws WrappedException {
        super();
        // The try wraps the null check, so a null object skips parsing and logging and yields all
        // zeros and falses.
        try {
            if (object != null) {
                if (!object.isNull("1")) {
                    // getInt throws JSONException for a value it cannot read as a number, which is
                    // rethrown as WrappedException.
                    one = object.getInt("1");
                }
                if (!object.isNull("2")) {
                    two = object.getInt("2");
                }
                if (!object.isNull("3")) {
                    three = object.getInt("3");
                }
                if (!object.isNull("4")) {
                    four = object.getInt("4");
                }
                if (!object.isNull("5")) {
                    five = object.getInt("5");
                }
                if (!object.isNull("6")) {
                    six = object.getInt("6");
                }
                // is_vip is a comma-separated list of flags, one per type
                is_vip = get(object, "is_vip");
                // An empty value or "0" leaves all six flags false. Any other value is split
                // into six parts, and a missing part counts as false. For example,
                // "1,0,,1,0,1" gives true, false, false, true, false, true.
                if (!TextUtils.isEmpty(is_vip) && !"0".equals(is_vip)) {
                    // split with limit -1 keeps trailing empty parts, and copyOf either pads the
                    // array to six with null or drops anything past the sixth. For example, "1,1"
                    // becomes {"1","1",null,null,null,null}, so only types one and two are true,
                    // and "1,1,1,1,1,1,1" keeps only its first six parts.
                    String[] str = Arrays.copyOf(is_vip.split(",", -1), 6);
                    // TextUtils.isEmpty treats a null pad like an empty part. Any other text, not
                    // just "1", counts as true, so "2" or a single space also sets the flag.
                    if (TextUtils.isEmpty(str[0]) || "0".equals(str[0])) {
                        isVipOne = false;
                    } else {
                        isVipOne = true;
                    }
                    if (TextUtils.isEmpty(str[1]) || "0".equals(str[1])) {
                        isVipTwo = false;
                    } else {
                        isVipTwo = true;
                    }
                    if (TextUtils.isEmpty(str[2]) || "0".equals(str[2])) {
                        isVipThree = false;
                    } else {
                        isVipThree = true;
                    }
                    if (TextUtils.isEmpty(str[3]) || "0".equals(str[3])) {
                        isVipFour = false;
                    } else {
                        isVipFour = true;
                    }
                    if (TextUtils.isEmpty(str[4]) || "0".equals(str[4])) {
                        isVipFive = false;
                    } else {
                        isVipFive = true;
                    }
                    if (TextUtils.isEmpty(str[5]) || "0".equals(str[5])) {
                        isVipSix = false;
                    } else {
                        isVipSix = true;
                    }
                }
                // Logs only when the object was non-null, after the flags are final.
                log_i(toString());
            }
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public String toString() {
        return "CollegeTypeNum{" +
                "one=" + one +
                ", two=" + two +
                ", three=" + three +
                ", four=" + four +
                ", five=" + five +
                ", six=" + six +
                ", is_vip='" + is_vip + '\'' +
                ", isVipOne=" + isVipOne +
                ", isVipTwo=" + isVipTwo +
                ", isVipThree=" + isVipThree +
                ", isVipFour=" + isVipFour +
                ", isVipFive=" + isVipFive +
                ", isVipSix=" + isVipSix +
                '}';
    }
}
