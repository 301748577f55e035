package com.pelnenix.view.util;

/**
 * Where a row icon comes from: an asset address, and optionally the name of a themed icon to show instead.
 */
public class ImageSource {

    private final String assetUrl;
    private final String iconName;

    /**
     * Either field may be null, because the builder sets nothing by default. The built instance
     * cannot be changed.
     */
    private ImageSource(Builder builder) {
        this.assetUrl = builder.assetUrl;
        this.iconName = builder.iconName;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Each setter returns the builder so calls can chain. A repeated call replaces the earlier
     * value.
     */
    public static class Builder {
        private String assetUrl;
        private String iconName;

        public Builder assetUrl(String assetUrl) {
            this.assetUrl = assetUrl;
            return this;
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public ImageSource build() {
            return new ImageSource(this);
        }
    }
}
