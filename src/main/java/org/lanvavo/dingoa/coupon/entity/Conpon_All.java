/*
 * Holds one page of the all-coupons response as Gson parses it: a total string and a list of
 * ListBean entries that AllCouponAdapter binds row by row. Each field is filled by name from the
 * JSON, so renaming a field or its SerializedName changes which key it reads. ListBean carries the
 * coupon's own data plus per-user fields, has_get and user_vouchers_status, that decide which
 * button a row shows.
 */
package org.lanvavo.dingoa.coupon.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Conpon_All {

    /**
     * Kept as a string, so any numeric use needs parsing first.
     */
    private String total;
    /**
     * Null when the JSON has no list key, since Gson leaves absent fields unset.
     */
    private List<ListBean> list;

    /**
     * Builds a fresh Gson on each call; a null str yields null, and malformed JSON throws Gson's
     * JsonSyntaxException.
     */
    public static Conpon_All objectFromData(String str) {

        return new Gson().fromJson(str, Conpon_All.class);
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One coupon row; any key absent from the JSON leaves its field null, or 0 for has_get.
     */
    public static class ListBean {

        /**
         * The numbered slot fields take the JSON keys "0" to "19", separately from the named keys;
         * a payload with only named keys leaves all twenty slots null.
         */
        @SerializedName("0")
        private String slot0;
        private String id;
        @SerializedName("1")
        private String slot1;
        private String keytype;
        private String keyid;
        @SerializedName("2")
        private String slot2;
        /**
         * Displayed as the row title by AllCouponAdapter.
         */
        private String name;
        @SerializedName("3")
        private String slot3;
        /**
         * Shown as is in the row's amount view; kept as a string, so no rounding or formatting
         * happens here.
         */
        private String money;
        @SerializedName("4")
        private String slot4;
        private String usable_type;
        @SerializedName("5")
        private String slot5;
        private String starttime;
        @SerializedName("6")
        private String slot6;
        private String endtime;
        @SerializedName("7")
        private String slot7;
        private String usadle_days;
        @SerializedName("8")
        private String slot8;
        private String allnum;
        @SerializedName("9")
        private String slot9;
        private String getednum;
        @SerializedName("10")
        private String slot10;
        private String lastnum;
        @SerializedName("11")
        private String slot11;
        private String usednum;
        @SerializedName("12")
        private String slot12;
        /**
         * Compared with "0" by AllCouponAdapter to choose the threshold label, so it must be
         * present in each entry.
         */
        private String minmoney;
        @SerializedName("13")
        private String slot13;
        private String given_type;
        @SerializedName("14")
        private String slot14;
        private String user_regstart;
        @SerializedName("15")
        private String slot15;
        private String user_regend;
        @SerializedName("16")
        private String slot16;
        private String regdate;
        @SerializedName("17")
        private String slot17;
        private String lasttime;
        @SerializedName("18")
        private String slot18;
        /**
         * Drives the adapter's first split: "1" leads into the has_get check, and "2" leads to the
         * all-claimed label.
         */
        private String status;
        @SerializedName("19")
        private String slot19;
        /**
         * The one primitive field here: a missing key gives 0, which the adapter treats like any
         * value other than 1 and shows the claim button.
         */
        private int has_get;
        /**
         * AllCouponAdapter reads it only when status is "1" and has_get is 1; "1", "2" and "3" map
         * to the use button, the used label and the expired label.
         */
        private String user_vouchers_status;
        private String may_buy;
        private String sname;

        /**
         * Parses a single entry the same way objectFromData parses the page, again with a new
         * Gson.
         */
        public static ListBean objectFromData(String str) {

            return new Gson().fromJson(str, ListBean.class);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The slot accessors expose the numbered-key values and are independent of the named
         * getters beside them.
         */
        public String getSlot0() {
            return slot0;
        }

        public void setSlot0(String slot0) {
            this.slot0 = slot0;
        }

        public String getKeytype() {
            return keytype;
        }

        public void setKeytype(String keytype) {
            this.keytype = keytype;
        }

        public String getSlot1() {
            return slot1;
        }

        public void setSlot1(String slot1) {
            this.slot1 = slot1;
        }

        public String getKeyid() {
            return keyid;
        }

        public void setKeyid(String keyid) {
            this.keyid = keyid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSlot2() {
            return slot2;
        }

        public void setSlot2(String slot2) {
            this.slot2 = slot2;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getSlot3() {
            return slot3;
        }

        public void setSlot3(String slot3) {
            this.slot3 = slot3;
        }

        public String getUsable_type() {
            return usable_type;
        }

        public void setUsable_type(String usable_type) {
            this.usable_type = usable_type;
        }

        public String getSlot4() {
            return slot4;
        }

        public void setSlot4(String slot4) {
            this.slot4 = slot4;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getSlot5() {
            return slot5;
        }

        public void setSlot5(String slot5) {
            this.slot5 = slot5;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getSlot6() {
            return slot6;
        }

        public void setSlot6(String slot6) {
            this.slot6 = slot6;
        }

        public String getUsadle_days() {
            return usadle_days;
        }

        public void setUsadle_days(String usadle_days) {
            this.usadle_days = usadle_days;
        }

        public String getSlot7() {
            return slot7;
        }

        public void setSlot7(String slot7) {
            this.slot7 = slot7;
        }

        public String getAllnum() {
            return allnum;
        }

        public void setAllnum(String allnum) {
            this.allnum = allnum;
        }

        public String getSlot8() {
            return slot8;
        }

        public void setSlot8(String slot8) {
            this.slot8 = slot8;
        }

        public String getGetednum() {
            return getednum;
        }

        public void setGetednum(String getednum) {
            this.getednum = getednum;
        }

        public String getSlot9() {
            return slot9;
        }

        public void setSlot9(String slot9) {
            this.slot9 = slot9;
        }

        public String getLastnum() {
            return lastnum;
        }

        public void setLastnum(String lastnum) {
            this.lastnum = lastnum;
        }

        public String getSlot10() {
            return slot10;
        }

        public void setSlot10(String slot10) {
            this.slot10 = slot10;
        }

        public String getUsednum() {
            return usednum;
        }

        public void setUsednum(String usednum) {
            this.usednum = usednum;
        }

        public String getSlot11() {
            return slot11;
        }

        public void setSlot11(String slot11) {
            this.slot11 = slot11;
        }

        public String getMinmoney() {
            return minmoney;
        }

        public void setMinmoney(String minmoney) {
            this.minmoney = minmoney;
        }

        public String getSlot12() {
            return slot12;
        }

        public void setSlot12(String slot12) {
            this.slot12 = slot12;
        }

        public String getGiven_type() {
            return given_type;
        }

        public void setGiven_type(String given_type) {
            this.given_type = given_type;
        }

        public String getSlot13() {
            return slot13;
        }

        public void setSlot13(String slot13) {
            this.slot13 = slot13;
        }

        public String getUser_regstart() {
            return user_regstart;
        }

        public void setUser_regstart(String user_regstart) {
            this.user_regstart = user_regstart;
        }

        public String getSlot14() {
            return slot14;
        }

        public void setSlot14(String slot14) {
            this.slot14 = slot14;
        }

        public String getUser_regend() {
            return user_regend;
        }

        public void setUser_regend(String user_regend) {
            this.user_regend = user_regend;
        }

        public String getSlot15() {
            return slot15;
        }

        public void setSlot15(String slot15) {
            this.slot15 = slot15;
        }

        public String getRegdate() {
            return regdate;
        }

        public void setRegdate(String regdate) {
            this.regdate = regdate;
        }

        public String getSlot16() {
            return slot16;
        }

        public void setSlot16(String slot16) {
            this.slot16 = slot16;
        }

        public String getLasttime() {
            return lasttime;
        }

        public void setLasttime(String lasttime) {
            this.lasttime = lasttime;
        }

        public String getSlot17() {
            return slot17;
        }

        public void setSlot17(String slot17) {
            this.slot17 = slot17;
        }

        /**
         * Read through "1".equals and "2".equals, so a null status matches neither branch.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSlot18() {
            return slot18;
        }

        public void setSlot18(String slot18) {
            this.slot18 = slot18;
        }

        /**
         * Returns the primitive int, so callers compare with == 1 instead of the string match used
         * for status.
         */
        public int getHas_get() {
            return has_get;
        }

        public void setHas_get(int has_get) {
            this.has_get = has_get;
        }

        /**
         * may_buy is filled only from its own named key.
         */
        public String getMay_buy() {
            return may_buy;
        }

        public void setMay_buy(String may_buy) {
            this.may_buy = may_buy;
        }

        public String getSlot19() {
            return slot19;
        }

        public void setSlot19(String slot19) {
            this.slot19 = slot19;
        }

        /**
         * Callers compare it with the literal on the left, so a null value matches no branch.
         */
        public String getUser_vouchers_status() {
            return user_vouchers_status;
        }

        public void setUser_vouchers_status(String user_vouchers_status) {
            this.user_vouchers_status = user_vouchers_status;
        }

        /**
         * sname, like may_buy and user_vouchers_status, arrives only under its named key.
         */
        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }
    }
}
