/*
 * Integer codes choosing which part of an elastic easing curve ElasticInterpolator applies.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.product;

public class EasingType {

    public static final int IN = 0;

    public static final int OUT = 1;

    public static final int INOUT = 2;
}
