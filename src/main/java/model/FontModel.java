/*
 * Immutable description of a font: an internal name, a display name, a long size, an int image id,
 * and flags for availability and download, built through the nested Builder. Each Builder setter
 * returns the builder, so calls can be chained before build copies the values into a new object.
 */
package model;

public class FontModel {
    private final String fontName;
    private final String showName;
    private final long fontSize;
    private final boolean isAvailable;
    private final int imageId;
    private final boolean isDownload;

    private FontModel(Builder builder) {
        this.fontName = builder.fontName;
        this.showName = builder.showName;
        this.fontSize = builder.fontSize;
        this.isAvailable = builder.isAvailable;
        this.imageId = builder.imageId;
        this.isDownload = builder.isDownload;
    }

    public String getFontName() {
        return fontName;
    }

    public long getFontSize() {
        return fontSize;
    }

    public int getImageId() {
        return imageId;
    }

    public String getShowName() {
        return showName;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isDownload() {
        return isDownload;
    }


    public static final class Builder {
        private String fontName;
        private String showName;
        private long fontSize;
        private boolean isAvailable;
        private int imageId;
        private boolean isDownload;


        public Builder fontName(String val) {
            fontName = val;
            return this;
        }

        public Builder showName(String val) {
            showName = val;
            return this;
        }

        public Builder fontSize(long val) {
            fontSize = val;
            return this;
        }

        public Builder isAvailable(boolean val) {
            isAvailable = val;
            return this;
        }

        public Builder imageId(int val) {
            imageId = val;
            return this;
        }

        public Builder isDownload(boolean val) {
            isDownload = val;
            return this;
        }

        /**
         * Nothing is validated: unset names stay null, size and image id stay zero, both flags
         * stay false, and the same builder can be built again after more changes to give a
         * separate object.
         */
        public FontModel build() {
            return new FontModel(this);
        }
    }
}
