/*
 * Nested read-only types for what an activity log refers to. Within this file the simple names
 * User and ImageRef mean the nested classes, not the package's User and ImageRef, so these decode
 * into only the fields declared here.
 */
package ltd.pte.houdini.driven.models.pojo;

/**
 * What an activity log refers to: a user, a listing, a link and extras such as a url.
 */
public class Relation {
    private User user;
    private Listing listing;
    private String link;
    private Extras extras;

    public User getUser() {
        return user;
    }

    public Listing getListing() {
        return listing;
    }

    public String getLink() {
        return link;
    }

    public Extras getExtras() {
        return extras;
    }

    /**
     * Only id, names and profile image of a user; here id is a long, whereas the package's User
     * keeps it as a String.
     */
    public static class User {
        private long id;
        private String firstName;
        private String lastName;
        private String profileImageUrl;

        public long getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }

    public static class Listing {
        private long id;
        private String title;
        private ImageRef[] images;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public ImageRef[] getImages() {
            return images;
        }

        /**
         * Listing images decode into just a descriptor and a URL.
         */
        public static class ImageRef {
            private String imageDescriptor;
            private String imageUrl;

            public String getImageDescriptor() {
                return imageDescriptor;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }

    public static class Extras {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
