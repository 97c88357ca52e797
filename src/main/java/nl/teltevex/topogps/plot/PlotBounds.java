/*
 * Keeps an x range and a y range in mutable form, so that join can widen them in place when the
 * extents of several curves are merged. The getters return them as Bounds.
 */
package nl.teltevex.topogps.plot;

// Class to simplify the calculation of boundaries over multiple objects
public class PlotBounds {

  private MutableBounds x;
  private MutableBounds y;

  public PlotBounds(Bounds x, Bounds y) {
    this.x = new MutableBounds(x);
    this.y = new MutableBounds(y);
  }

  public PlotBounds(PlotBounds bounds) {
    this.x = new MutableBounds(bounds.getX());
    this.y = new MutableBounds(bounds.getY());
  }

  /**
   * Widens this instance so each axis covers both ranges; the argument is left unchanged.
   */
  public void join(PlotBounds bounds) {
    x.min = Math.min(bounds.x.min, this.x.min);
    x.max = Math.max(bounds.x.max, this.x.max);

    y.min = Math.min(bounds.y.min, this.y.min);
    y.max = Math.max(bounds.y.max, this.y.max);
  }

  public Bounds getX() {
    return x.getBounds();
  }

  public Bounds getY() {
    return y.getBounds();
  }
}
