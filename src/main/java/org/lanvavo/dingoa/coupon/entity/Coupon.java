/*
 * Holds the user's own coupon list as Gson parses it: a total string and ListBean entries that
 * MyCouponAdapter binds into rows. Each entry carries the coupon's amount, threshold, validity
 * window, status and name under named JSON keys, plus numbered slot fields filled from the keys
 * "0" to "12".
 */
package org.lanvavo.dingoa.coupon.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Coupon {

    private String total;
    /**
     * Null if the JSON lacks a list key, since Gson leaves missing fields unset.
     */
    private List<ListBean> list;

    /**
     * Creates a new Gson per call; null input gives null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static Coupon objectFromData(String str) {

        return new Gson().fromJson(str, Coupon.class);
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
     * One owned coupon; any absent key leaves its field null.
     */
    public static class ListBean {

        /**
         * slot0 to slot12 take the keys "0" to "12", apart from the named keys, and stay null when
         * those keys are missing.
         */
        @SerializedName("0")
        private String slot0;
        private String id;
        @SerializedName("1")
        private String slot1;
        private String ddid;
        @SerializedName("2")
        private String slot2;
        private String vid;
        @SerializedName("3")
        private String slot3;
        private String money;
        @SerializedName("4")
        private String slot4;
        /**
         * Compared with "0" by the adapter to choose between the no-minimum label and "满¥…元可用", so
         * it has to be non-null.
         */
        private String minmoney;
        @SerializedName("5")
        private String slot5;
        private String regdate;
        @SerializedName("6")
        private String slot6;
        /**
         * starttime and endtime go into the validity text as sent, with no parsing.
         */
        private String starttime;
        @SerializedName("7")
        private String slot7;
        private String endtime;
        /**
         * slot8 and usedtime are typed Object, so Gson stores whatever JSON value arrives: a
         * string as String, a number as Double, an object as a map, and null as null.
         */
        @SerializedName("8")
        private Object slot8;
        private Object usedtime;
        @SerializedName("9")
        private String slot9;
        /**
         * MyCouponAdapter matches this against "1", "2" and "3" with the literal first, so a null
         * status matches none of them.
         */
        private String status;
        @SerializedName("10")
        private String slot10;
        private String keytype;
        @SerializedName("11")
        private String slot11;
        private String keyid;
        @SerializedName("12")
        private String slot12;
        private String name;
        /**
         * Shown verbatim in the adapter's tv_buyrange view.
         */
        private String may_buy;

        /**
         * Same parsing as the outer objectFromData, but for a single entry.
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

        public String getSlot0() {
            return slot0;
        }

        public void setSlot0(String slot0) {
            this.slot0 = slot0;
        }

        public String getDdid() {
            return ddid;
        }

        public void setDdid(String ddid) {
            this.ddid = ddid;
        }

        public String getSlot1() {
            return slot1;
        }

        public void setSlot1(String slot1) {
            this.slot1 = slot1;
        }

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public String getSlot2() {
            return slot2;
        }

        public void setSlot2(String slot2) {
            this.slot2 = slot2;
        }

        /**
         * The amount text goes straight into the adapter's jine view without formatting.
         */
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

        public String getMinmoney() {
            return minmoney;
        }

        public void setMinmoney(String minmoney) {
            this.minmoney = minmoney;
        }

        public String getSlot4() {
            return slot4;
        }

        public void setSlot4(String slot4) {
            this.slot4 = slot4;
        }

        public String getRegdate() {
            return regdate;
        }

        public void setRegdate(String regdate) {
            this.regdate = regdate;
        }

        public String getSlot5() {
            return slot5;
        }

        public void setSlot5(String slot5) {
            this.slot5 = slot5;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getSlot6() {
            return slot6;
        }

        public void setSlot6(String slot6) {
            this.slot6 = slot6;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getSlot7() {
            return slot7;
        }

        public void setSlot7(String slot7) {
            this.slot7 = slot7;
        }

        /**
         * Returns the raw Object, so callers must check its runtime type before casting.
         */
        public Object getUsedtime() {
            return usedtime;
        }

        public void setUsedtime(Object usedtime) {
            this.usedtime = usedtime;
        }

        public Object getSlot8() {
            return slot8;
        }

        public void setSlot8(Object slot8) {
            this.slot8 = slot8;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSlot9() {
            return slot9;
        }

        public void setSlot9(String slot9) {
            this.slot9 = slot9;
        }

        public String getKeytype() {
            return keytype;
        }

        public void setKeytype(String keytype) {
            this.keytype = keytype;
        }

        public String getSlot10() {
            return slot10;
        }

        public void setSlot10(String slot10) {
            this.slot10 = slot10;
        }

        public String getKeyid() {
            return keyid;
        }

        public void setKeyid(String keyid) {
            this.keyid = keyid;
        }

        public String getSlot11() {
            return slot11;
        }

        public void setSlot11(String slot11) {
            this.slot11 = slot11;
        }

        /**
         * Used by MyCouponAdapter as the row title.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSlot12() {
            return slot12;
        }

        public void setSlot12(String slot12) {
            this.slot12 = slot12;
        }

        /**
         * may_buy is filled only from its own named key, with no numbered counterpart.
         */
        public String getMay_buy() {
            return may_buy;
        }

        public void setMay_buy(String may_buy) {
            this.may_buy = may_buy;
        }
    }
}
