/* Stand-in for the FreeWheel ad SDK (not served): its constant types, with the constants that the tree's request model names. */
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum CapabilityStatus {
    }

    enum IdType {
    }

    enum SlotType {
        TEMPORAL
    }

    enum SlotInitialAdOption {
    }

    enum VideoAssetAutoPlayType {
    }

    enum VideoAssetDurationType {
    }
}
