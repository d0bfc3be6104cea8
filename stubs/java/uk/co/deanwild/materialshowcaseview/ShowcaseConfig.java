package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's sequence settings (small working replacement): the delay
 * before each item shows.
 */
public class ShowcaseConfig {

    long delay = 0;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
