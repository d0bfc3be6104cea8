package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's listener (small working replacement).
 */
public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
