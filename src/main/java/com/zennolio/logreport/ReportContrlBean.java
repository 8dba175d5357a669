/*
 * Holds the report rule's answer: a return code and a data object with a report flag, a
 * register-report flag and a nested extra holding an integer money value.
 */
package com.zennolio.logreport;

/**
 * The report rule's answer: whether to report, whether a login also reports a register, and the
 * money to report.
 */
public class ReportContrlBean {

    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints data through DataBean.toString, or "null" when the answer had no data.
        return "ReportContrlBean{ret=" + ret + ", data=" + data + "}";
    }

    public static class DataBean {
        private int report;
        private int is_report_reg;
        private ExtBean ext;

        public int getReport() {
            return report;
        }

        public int getIs_report_reg() {
            return is_report_reg;
        }

        public ExtBean getExt() {
            return ext;
        }

        @Override
        public String toString() {
            // Leaves out ext, so a logged rule never shows the money value.
            return "DataBean{report=" + report + ", is_report_reg=" + is_report_reg + "}";
        }
    }

    public static class ExtBean {
        private int money;

        public int getMoney() {
            return money;
        }
    }
}
