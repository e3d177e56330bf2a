// Stand-in for ITabView (VerticalTabLayout, q.rorbin.verticaltablayout.widget): the descriptions a
// TabAdapter gives of a tab; only titles carry anything in the app (its tabs have no badge or icon).
package q.rorbin.verticaltablayout.widget;

public interface ITabView {
    final class TabTitle {
        private final String content;
        private final int colorSelected, colorNormal, textSize;

        private TabTitle(Builder builder) {
            content = builder.content;
            colorSelected = builder.colorSelected;
            colorNormal = builder.colorNormal;
            textSize = builder.textSize;
        }

        public String getContent() {
            return content;
        }

        public int getColorSelected() {
            return colorSelected;
        }

        public int getColorNormal() {
            return colorNormal;
        }

        /** In sp. */
        public int getTextSize() {
            return textSize;
        }

        public static class Builder {
            private String content = "";
            private int colorSelected = 0xFFF44336, colorNormal = 0xFF757575, textSize = 16;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                this.colorSelected = colorSelected;
                this.colorNormal = colorNormal;
                return this;
            }

            public Builder setTextSize(int sizeSp) {
                textSize = sizeSp;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }

    /**
     * Unlike the library's TabBadge and TabIcon, which are made through builders, these have only
     * private constructors, so an adapter can only return null for them.
     */
    final class TabBadge {
        private TabBadge() {
        }
    }

    final class TabIcon {
        private TabIcon() {
        }
    }
}
