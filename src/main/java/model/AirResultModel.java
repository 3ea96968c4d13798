/*
 * Immutable holder of a tips string, a content string and two int selectors, built only through
 * the nested Builder. Callers set fields on a Builder in any order, then call build, which copies
 * the current values into a new instance; fields never set stay null or zero.
 */
package model;

public class AirResultModel {
    private final String tips;
    private final String content;
    private final int which;
    private final int whichCommand;

    private AirResultModel(Builder builder) {
        this.tips = builder.tips;
        this.content = builder.content;
        this.which = builder.which;
        this.whichCommand = builder.whichCommand;
    }

    public String getContent() {
        return content;
    }

    public String getTips() {
        return tips;
    }

    public int getWhich() {
        return which;
    }

    public int getWhichCommand() {
        return whichCommand;
    }

    public static final class Builder {
        private String tips;
        private String content;
        private int which;
        private int whichCommand;


        public Builder tips(String val) {
            tips = val;
            return this;
        }

        public Builder content(String val) {
            content = val;
            return this;
        }

        public Builder which(int val) {
            which = val;
            return this;
        }

        public Builder whichCommand(int val) {
            whichCommand = val;
            return this;
        }

        /**
         * Each call makes a new, separate instance from the builder's current values, so a Builder
         * can be changed and built again without altering objects it built before.
         */
        public AirResultModel build() {
            return new AirResultModel(this);
        }
    }
}
