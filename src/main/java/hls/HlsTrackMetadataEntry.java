/*
 * Holds immutable metadata for one HLS track group: its group id, its name, and the variant
 * streams that refer to it. Each VariantInfo records a variant's bitrate, its average bitrate and
 * its group ids for video, audio, subtitles and captions. Both classes are Parcelable: each writes
 * its fields in a fixed order, and a constructor that takes a Parcel reads them back in that same
 * order. Equality and hashing cover every field. Null strings are compared with TextUtils.equals,
 * and the variant list is compared element by element. The byte and Format conversions are handed
 * to MetadataUtil.
 */
package hls;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.akamai.amp.exoplayer2.Format;

import metadata.Metadata;
import metadata.MetadataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * HLS track metadata.
 */
public final class HlsTrackMetadataEntry implements Metadata.Entry {

    /**
     * A variant stream's info.
     */
    public static final class VariantInfo implements Parcelable {

        public final int bitrate;
        public final int averageBitrate;
        public final String videoGroupId;
        public final String audioGroupId;
        public final String subtitleGroupId;
        public final String captionGroupId;

        public VariantInfo(int bitrate, int averageBitrate, String videoGroupId, String audioGroupId,
                String subtitleGroupId, String captionGroupId) {
            this.bitrate = bitrate;
            this.averageBitrate = averageBitrate;
            this.videoGroupId = videoGroupId;
            this.audioGroupId = audioGroupId;
            this.subtitleGroupId = subtitleGroupId;
            this.captionGroupId = captionGroupId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || VariantInfo.class != obj.getClass()) {
                return false;
            }
            VariantInfo other = (VariantInfo) obj;
            // TextUtils.equals treats two null group ids as equal, so variants that both lack,
            // say, a caption group still compare equal.
            return bitrate == other.bitrate
                    && averageBitrate == other.averageBitrate
                    && TextUtils.equals(videoGroupId, other.videoGroupId)
                    && TextUtils.equals(audioGroupId, other.audioGroupId)
                    && TextUtils.equals(subtitleGroupId, other.subtitleGroupId)
                    && TextUtils.equals(captionGroupId, other.captionGroupId);
        }

        @Override
        public int hashCode() {
            // Null strings hash to 0, which keeps hashCode consistent with the null-tolerant
            // equality above.
            int result = bitrate;
            result = 31 * result + averageBitrate;
            result = 31 * result + (videoGroupId != null ? videoGroupId.hashCode() : 0);
            result = 31 * result + (audioGroupId != null ? audioGroupId.hashCode() : 0);
            result = 31 * result + (subtitleGroupId != null ? subtitleGroupId.hashCode() : 0);
            result = 31 * result + (captionGroupId != null ? captionGroupId.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order written here must match the reads in VariantInfo(Parcel): two ints, then
            // four strings. Swapping any two writes would silently move group ids into the wrong
            // fields.
            dest.writeInt(bitrate);
            dest.writeInt(averageBitrate);
            dest.writeString(videoGroupId);
            dest.writeString(audioGroupId);
            dest.writeString(subtitleGroupId);
            dest.writeString(captionGroupId);
        }

        public static final Creator<VariantInfo> CREATOR =
                new Creator<VariantInfo>() {
                    @Override
                    public VariantInfo createFromParcel(Parcel in) {
                        return new VariantInfo(in);
                    }

                    @Override
                    public VariantInfo[] newArray(int size) {
                        return new VariantInfo[size];
                    }
                };

        /**
         * Reads the fields in exactly the order writeToParcel wrote them.
         */
        public VariantInfo(Parcel in) {
            bitrate = in.readInt();
            averageBitrate = in.readInt();
            videoGroupId = in.readString();
            audioGroupId = in.readString();
            subtitleGroupId = in.readString();
            captionGroupId = in.readString();
        }

    }

    public final String groupId;
    public final String name;
    public final List<VariantInfo> variantInfos;

    /**
     * @param groupId The group id of the entry.
     * @param name The name of the track group.
     * @param variantInfos Variants that are in this track group.
     */
    public HlsTrackMetadataEntry(String groupId, String name, List<VariantInfo> variantInfos) {
        this.groupId = groupId;
        this.name = name;
        // The caller's list is copied before being wrapped, so later changes to that list do not
        // reach this entry. A null list throws NullPointerException in the ArrayList constructor.
        this.variantInfos = Collections.unmodifiableList(new ArrayList<>(variantInfos));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || HlsTrackMetadataEntry.class != obj.getClass()) {
            return false;
        }
        HlsTrackMetadataEntry other = (HlsTrackMetadataEntry) obj;
        return TextUtils.equals(groupId, other.groupId)
                && TextUtils.equals(name, other.name)
                && variantInfos.equals(other.variantInfos);
    }

    @Override
    public int hashCode() {
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + variantInfos.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // With a null groupId only the class name is printed; otherwise the name is printed too,
        // even if it is null, for example "HlsTrackMetadataEntry [g1, null]".
        return "HlsTrackMetadataEntry" + (groupId != null ? " [" + groupId + ", " + name + "]" : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(name);
        // The count is written before the elements so the Parcel constructor knows how many
        // VariantInfo objects to read back.
        final int variantInfosSize = variantInfos.size();
        dest.writeInt(variantInfosSize);
        for (int i = 0; i < variantInfosSize; i++) {
            // writeParcelable records the class name before the object's own fields; the reading
            // side resolves that name with VariantInfo's class loader.
            dest.writeParcelable(variantInfos.get(i), 0);
        }
    }

    public static final Creator<HlsTrackMetadataEntry> CREATOR =
            new Creator<HlsTrackMetadataEntry>() {
                @Override
                public HlsTrackMetadataEntry createFromParcel(Parcel in) {
                    return new HlsTrackMetadataEntry(in);
                }

                @Override
                public HlsTrackMetadataEntry[] newArray(int size) {
                    return new HlsTrackMetadataEntry[size];
                }
            };

    public HlsTrackMetadataEntry(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        // Reads the count written by writeToParcel, for example 2, then reads exactly that many
        // variants.
        final int variantInfoSize = in.readInt();
        List<VariantInfo> variantInfos = new ArrayList<>(variantInfoSize);
        for (int i = 0; i < variantInfoSize; i++) {
            variantInfos.add(in.readParcelable(VariantInfo.class.getClassLoader()));
        }
        // The list is built locally and never exposed while mutable, so it is wrapped without a
        // copy.
        this.variantInfos = Collections.unmodifiableList(variantInfos);
    }

    // Methods overridden for implementing MetadataEntry
    @Override
    public byte[] toBytes() {
        return MetadataUtil.toBytes(this);
    }

    @Override
    public Format toFormat() {
        return MetadataUtil.toFormat(this);
    }

}
