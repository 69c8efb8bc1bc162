/*
 * Tests Dent, a set of probability and value pairs with a type name. dent() builds one from
 * alternating probability and value arguments, and refused() passes only if the call throws
 * IllegalDentException. The tests cover sums and products over every pair of values, the
 * probability lying at or below a value, the merging of equal values, type checks, and totals: a
 * total below 1 refuses queries and a total above 1 refuses additions.
 */
package com.sellabex.eagan.qualityConnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellabex.eagan.qualityConnector.config.Dent;
import com.sellabex.eagan.qualityConnector.config.IllegalDentException;

import org.junit.Test;

/** The distribution arithmetic and the checks the locator's delay tests rest on. */
public class DentTest
{
    private static Dent dent(double... probValue) throws IllegalDentException {
        Dent d = new Dent("Delay");
        for (int i = 0; i < probValue.length; i += 2) d.addNCPC(probValue[i], probValue[i + 1]);
        return d;
    }

    interface Call { void run() throws Exception; }

    private static void refused(Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (IllegalDentException e) { }
    }

    @Test
    public void sumAndProductCombineEveryPair() throws Exception {
        Dent sum = Dent.addDents(dent(.5, 1, .5, 2), dent(.5, 1, .5, 2));   // {2:.25, 3:.5, 4:.25}
        assertEquals(3, sum.getNCPCSize());
        assertEquals(.25, sum.getProbability(2), 1e-9);
        // getProbability adds up the mass at or below its argument: the values 2 and 3 give .25 +
        // .5 at 3.5.
        assertEquals(.75, sum.getProbability(3.5), 1e-9);
        Dent product = Dent.multiplyDents(dent(.5, 1, .5, 2), dent(.5, 2, .5, 3));   // {2, 3, 4, 6} at .25
        assertEquals(4, product.getNCPCSize());
        // The values 2, 3 and 4 lie at or below 5.9 and 6 does not, so the result is .75.
        assertEquals(.75, product.getProbability(5.9), 1e-9);
    }

    @Test
    public void constraintHoldsWhenEnoughProbabilityLiesWithinTheBound() throws Exception {
        Dent d = dent(.9, 2, .1, 5);
        // The check holds when the mass at or below the bound reaches the probability: .9 at 2,
        // only .9 at 4.9, and 1 at 5.
        assertTrue(d.satisfiesConst(2, .9, Dent.LEFT_BOUNDED));
        assertFalse(d.satisfiesConst(4.9, .95, Dent.LEFT_BOUNDED));
        assertTrue(d.satisfiesConst(5, .95, Dent.LEFT_BOUNDED));
    }

    @Test
    public void incompleteOrMismatchedDentsAreRefused() throws Exception {
        Dent d = dent(.3, 5, .2, 5);
        assertEquals(1, d.getNCPCSize());   // equal values merge
        refused(() -> d.getProbability(5));   // total below 1
        refused(() -> d.addNCPC(.6, 1));   // total above 1
        Dent other = new Dent("Bandwidth");
        other.addNCPC(1, 1);
        refused(() -> Dent.addDents(dent(1, 1), other));   // types differ
    }

    @Test
    public void aRemovedValueTakesItsProbabilityOutOfTheTotal() throws Exception {
        Dent d = dent(.5, 1, .5, 2);
        d.removeNCPC(2);
        // Removing the value 2 leaves a total of .5, so queries are refused until adding .5 at 3
        // brings the total back to 1.
        refused(() -> d.getProbability(2));   // .5 is left
        d.addNCPC(.5, 3);
        assertEquals(.5, d.getProbability(2), 1e-9);
    }
}
