package app.camera;

import java.util.LinkedList;
import java.util.List;

import location.NinePartLocation;

/**
 * LocationList
 */
public class LocationList {

    /**
     * The list is kept in compareTo order only if entries are added through addSorted.
     */
    public List<ScoredLocation> locations = new LinkedList<ScoredLocation>();  // empty by default

    /**
     * get locations info
     *
     * @return list of ScoredLocation
     */
    public List<ScoredLocation> getLocations() {
        return this.locations;
    }

    /**
     * insert object in order
     *
     * @param loc info
     */
    public void addSorted(final ScoredLocation loc) {
        // The new entry goes after every entry that compares equal or lower, so equal entries keep
        // their insertion order. For example, adding type 2 to types [1, 2, 3] gives [1, 2,
        // 2(new), 3].
        int offset = 0;
        for (final ScoredLocation entry : locations) {
            if (loc.compareTo(entry) < 0) {
                break;
            }
            offset++;
        }
        locations.add(offset, loc);
    }

    /**
     * get location size
     *
     * @return size
     */
    public int count() {
        return locations.size();
    }

    /**
     * compare this location list with another, judge
     * whether equals or not
     *
     * @param o another object
     * @return true or false
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof LocationList)) {
            return false;
        }

        final LocationList other = (LocationList) o;
        final List<ScoredLocation> otherLocs = other.getLocations();
        // When both lists hold more than three entries, they compare equal regardless of their
        // contents.
        if (this.locations.size() > 3 && otherLocs.size() > 3) {
            return true;
        }

        if (locations.size() != otherLocs.size()) {
            return false;
        }
        for (int i = 0; i < otherLocs.size(); i++) {
            if (!locations.get(i).equals(otherLocs.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * get a hash code for this location list
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // The hash is a sum, so it does not depend on the order of the entries.
        int result = 0;
        for (ScoredLocation loc : this.locations) {
            result += loc.hashCode();
        }
        return result;
    }

    /**
     * format the object in a string
     *
     * @return string
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (ScoredLocation l : locations) {
            s.append(l.toString());
        }
        return s.toString();
    }

    /**
     * ScoredLocation
     */
    public static class ScoredLocation implements Comparable<ScoredLocation> {
        public int type;
        public NinePartLocation location;
        public int smileScore;
        public boolean smiling;

        /**
         * construct a ScoredLocation
         *
         * @param type type
         * @param location location
         * @param smileScore smileScore
         */
        public ScoredLocation(final int type, final NinePartLocation location, final int smileScore) {
            this.type = type;
            this.location = location;
            this.smileScore = smileScore;
            // smiling is fixed here and requires a score strictly above 50. Changing smileScore
            // later does not update it.
            this.smiling = smileScore > 50;
        }

        /**
         * get type
         * @return type info
         */
        public int getType() {
            return this.type;
        }

        /**
         * whether equal or not
         *
         * @param o another object
         * @return true or false
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof ScoredLocation) {
                final ScoredLocation other = (ScoredLocation) o;
                // smileScore and smiling play no part in equality, only type and location.
                return type == other.getType() && location.equals(other.getLocation());
            }
            return false;
        }

        /**
         * get a hash code
         *
         * @return hashCode
         */
        @Override
        public int hashCode() {
            // For example, ordinal 4 and type 2 give 40 + 2 = 42.
            return 10 * location.ordinal() + type;
        }

        public NinePartLocation getLocation() {
            return location;
        }

        /**
         * implement compareTo interface
         *
         * @param other another object
         * @return compare result
         */
        @Override
        public int compareTo(final ScoredLocation other) {
            int order;
            // Entries are ordered by type first and then by location ordinal. This returns 0
            // exactly when equals is true.
            if (other == null) { // set other default smaller
                order = 1;
            } else if (this.type != other.getType()) {
                order = this.type - other.getType();
            } else if (location.equals(other.getLocation())) {
                order = 0;
            } else {
                order = location.ordinal() - other.getLocation().ordinal();
            }
            return order;
        }

        /**
         * format the object in a string
         *
         * @return string val
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("cls=");
            sb.append(type);
            sb.append(" loc=");
            sb.append(location.locationKey);
            sb.append(" smileScore=");
            sb.append(smileScore);
            sb.append("]; ");
            return sb.toString();
        }
    }

}
