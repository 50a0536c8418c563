/*
 * Lists named app event kinds: sign-up and login variants, tutorial, search, listing actions,
 * contact and info prompts, alerts and checkout.
 */
package ltd.pte.houdini.driven.handlers;

public enum AnalyticsType {
    EmailSignup,
    EmailLogin,
    FacebookSignup,
    FacebookLogin,
    Tutorial,
    SearchLaunch,
    Search,
    ListingView,
    ListingFavourite,
    ListingOffer,
    ListingShare,
    UniboardView,
    ContactPopup,
    ContactAction,
    FAQ,
    InfoButton,
    AlertPopup,
    CheckoutStarted,
    CheckoutCompleted
}
