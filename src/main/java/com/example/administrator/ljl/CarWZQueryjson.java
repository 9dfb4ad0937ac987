/*
 * Gson fills the private fields by name, so each field must match its JSON key; the violation list
 * lands in data and is handed unchanged to the detail screen.
 */
package com.example.administrator.ljl;

import java.io.Serializable;
import java.util.List;

/** Gson model of a traffic-violation query answer: status, message and the violations in "data". */
public class CarWZQueryjson extends defaultjson {
    /**
     * Stays null when the answer carries no data.
     */
    private List<Violation> data;

    public List<Violation> getData() {
        return data;
    }

    /** One violation; Serializable because the list travels as an Intent extra. */
    public static class Violation implements Serializable {
        /**
         * All values are kept as text, so whoever needs the fine or the points as numbers must
         * parse them.
         */
        private String weiFaShiJian;
        private String weiFaDiZhi;
        private String weiFaXinWeiMingCheng;
        private String faKuanJinE;
        private String deductPoint;

        /** Time of the violation. */
        public String getWeiFaShiJian() {
            return weiFaShiJian;
        }

        /** Place of the violation. */
        public String getWeiFaDiZhi() {
            return weiFaDiZhi;
        }

        /** What was done wrong. */
        public String getWeiFaXinWeiMingCheng() {
            return weiFaXinWeiMingCheng;
        }

        /** Fine in yuan, a decimal number. */
        public String getFaKuanJinE() {
            return faKuanJinE;
        }

        /** Points deducted, a whole number. */
        public String getDeductPoint() {
            return deductPoint;
        }
    }
}
