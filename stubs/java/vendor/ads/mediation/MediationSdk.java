// Stand-in for the ad mediation SDK (not to be had here), written from the calls that
// com.quanonia.social.IronSourceKrm makes. Only those members exist.
package vendor.ads.mediation;

/** Static SDK settings: the ad unit kinds and the user id that init picks up. */
public final class MediationSdk {
    /** Set by setUserId; MediationCore.init takes it at init time. */
    static volatile String userId;

    private MediationSdk() {
    }

    public enum AdUnit { INTERSTITIAL, REWARDED_VIDEO }

    /** Must be called before MediationCore.init for the id to be used by that init. */
    public static void setUserId(String id) {
        userId = id;
    }
}
