// Stand-in for the ad mediation SDK (not to be had here), written from the calls that
// com.quanonia.social.IronSourceKrm makes. Only those members exist.
package vendor.ads.mediation.placement;

/** The placement a rewarded video was watched in, carrying the amount the user earns. */
public class RewardPlacement {
    private final int rewardAmount;

    public RewardPlacement(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
