package com.sellabex.eagan.qualityConnector.config;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * A discrete distribution that maps a metric value to its probability. Operations that read the
 * whole table require the total probability to be close to 1.
 */
public class Dent
 {
        private String type; //dent type

        /* main table of NCPs */
        private Hashtable value_to_prob = new Hashtable();

        /* sum of all non-conditional props in this dent */
        double totalProb = 0.0;

        /** used to keep track of whether or not the dent has next integer values.  Instead of worring right
        * now about finding next integers and simplifying combined dents each time they come up as part of the
        * algorithim set this to true. */
        boolean simplified = false;

        public static final int LEFT_BOUNDED   = 0;
        public static final int RIGHT_BOUNDED  = 1;


         /**
   * @param   String    the type of dent to be created (Integral or...)
   */
        public Dent(String type)
        {
                this.type = type;
        } //Dent()

        public String getDentType()
        {
                return type;
        }

        /**
   * @param   double    probability to be associated with ncpc to be added
   * @param   double    value to be associated with ncpc to be added
   */
        public void addNCPC(double prob, double value) throws IllegalDentException
        {
                Double prob_d = new Double(prob);
                Double value_d = new Double(value);

                // dent has abs restraint of total prob being <= 1.0
                double totalNewProb = (prob + this.totalProb);
                // The 1e-6 margin above 1.0 absorbs rounding. Negative probabilities pass as long
                // as the running total stays at 0 or above.
                if ((totalNewProb > 1.000001) || (totalNewProb < 0) )
                {
                        throw new IllegalDentException("total probability is limited to between 0.0 and 1.0");
                }

                // Equal values merge, so 0.3 at 5.0 plus 0.2 at 5.0 stores 0.5 at 5.0. Keys use
                // Double.equals, so 0.0 and -0.0 are separate keys.
                if (!(value_to_prob.containsKey(value_d)))
                {
                        value_to_prob.put(value_d,prob_d);
                        totalProb += prob;
                }
                else                    // add this prob to the one currently in the table at the same value
                {
                        Double d = new Double(    ((Double)value_to_prob.get(value_d)).doubleValue() + prob     );
                        value_to_prob.put(value_d, d);
                        totalProb += prob;
                }

                // something has been added so the dent can no longer be guaranteed to be a simplified dent
                this.simplified = false;
        } // addNCPC()

        /**
  *
  * @param d double to be tested
  * @return boolean true iff d is ~= 1.0, false otherwise
  */
        private boolean isAboutOne(double d) {
                // The window is uneven, 1e-8 below 1.0 and 1e-6 above, and the upper edge matches
                // the limit in addNCPC.
                if (d >= 0.99999999 && d <= 1.000001) {
                        return true;
                }
                return false;
        }

        /**
   * @param   double    value whose NCPC is to be removed
   */
        public void removeNCPC(double value)
        {
                Double value_d = new Double(value);

                Double prob_d = (Double) value_to_prob.remove(value_d);
                if (prob_d != null) totalProb -= prob_d.doubleValue();
        }

        public int getNCPCSize()
        {
                return value_to_prob.size();
        }


        /**
         * Returns the cumulative probability P(X <= value). With {1:0.2, 2:0.5, 3:0.3}, both 2 and
         * 2.5 give 0.7.
         */
        public double getProbability(double value) throws IllegalDentException
        {
                if (!(isAboutOne(this.totalProb)))
                {
                        throw new IllegalDentException("total probability for this Dent is not equal to 100%");
                }

                return sumProbsUpTo(new Double(value));
        }

        private double sumProbsUpTo(Double value) {
                double ret = 0;
                // Hashtable keys are unordered, so every key is tested.
                for (Iterator it = value_to_prob.keySet().iterator(); it.hasNext();) {
                        Double next = (Double) it.next();
                        if (next.compareTo(value) <= 0) {
                                ret += ((Double)value_to_prob.get(next)).doubleValue();
                        }
                }
                return ret;
        }

        public double getTotalProbability()
        {
                return totalProb;
        }

        /**
   * @param   double    QoS parameter value up to which the probabilities of this Dent are summed.
   * @param   double    probability which the summed probability must meet or exceed.
   * @param   int       bound type of the dent being tested: LEFT_BOUNDED or RIGHT_BOUNDED (RIGHT_BOUNDED is not
   *                    yet supported).
   * @return  boolean
   */
        public boolean satisfiesConst(double threshold, double reliability, int bound_type) throws IllegalDentException
        {
                double probability;

                if (!(isAboutOne(this.totalProb)))
                {
                        throw new IllegalDentException("total probability for this Dent is not equal to 100%");
                }

                if (bound_type == LEFT_BOUNDED)
                {
                        try
                        {
                                probability = getProbability(threshold);
                        }
                        catch (IllegalDentException ide)
                        {
                                throw ide;
                        }

                        return (probability >= reliability);
                }
                else if (bound_type == RIGHT_BOUNDED)
                {
                        throw new UnsupportedOperationException("SatisfiesConst() not yet implemented for Lower Bounded dents");
                }
                else    // invalid value for bound_type;  throw exception
                {
                        throw new IllegalArgumentException("illegal value for bound_type");
                }
        } // satisfiesConst()




        /**
   * @param   contract  this is the contract value Dent we are testing to see if this Dent can satisfy (also a contract
   *                    value dent - the dent that we have)
   */
        public boolean satisfiesDent(Dent contract, int bounding_type) throws IllegalDentException
        {
                if (!(isAboutOne(this.totalProb)))
                {
                        throw new IllegalDentException("total probability for this Dent is not equal to 100%");
                }

                throw new UnsupportedOperationException("Method satisfiesDent() not yet implemented.");
        } // satisfiesDent()


        /**
   * @param   a,b       the two Dents which are to be added together (ie.  all the totals for the NCPs in the tables are to
   *                    be individually added and a new table formed and returned.
   * @return  Dent      a new Dent object, the result of combining a and b by the just described add procedure.
   * @throws  IllegalDentException
   */
        public static Dent addDents(Dent a, Dent b) throws IllegalDentException {
                // Forms the distribution of the sum: values add and probabilities multiply for
                // every pair. {1:0.5, 2:0.5} + {1:0.5, 2:0.5} gives {2:0.25, 3:0.5, 4:0.25}. The
                // result can hold up to |a|·|b| entries.
                Dent retVal;

                if (!(a.isAboutOne(a.totalProb))) {
                        throw new IllegalDentException("total probability for parameter " + 1 + " is not equal to 100%");
                }
                if (!(b.isAboutOne(b.totalProb))) {
                        throw new IllegalDentException("total probability for parameter " + 2 + " is not equal to 100%");
                }
                if (!(a.getDentType().equals(b.getDentType()))) {
                        throw new IllegalDentException("Uncomparable Dent types: A: " + a.getDentType() + " B: " + b.getDentType());
                }
                // a and b are both dents of the same type so addition can be performed

                retVal = new Dent(a.getDentType());

                // The result counts as simplified if either input was.
                if (a.simplified || b.simplified) {
                        retVal.simplified = true;
                }

                double currentProbA, currentValueA, currentProbB, currentValueB;
                Set a_keys = a.value_to_prob.keySet();
                Set b_keys = b.value_to_prob.keySet();
                for (Iterator a_it = a_keys.iterator(); a_it.hasNext();) {
                        currentValueA = ((Double) (a_it.next())).doubleValue();
                        currentProbA = ((Double) a.value_to_prob.get(new Double(currentValueA))).doubleValue();
                        for (Iterator b_it = b_keys.iterator(); b_it.hasNext();) {
                                currentValueB = ((Double) (b_it.next())).doubleValue();
                                currentProbB = ((Double) b.value_to_prob.get(new Double(currentValueB))).doubleValue();
                                // addNCPC throws if rounding pushes the running total past
                                // 1.000001.
                                retVal.addNCPC((currentProbA * currentProbB), (currentValueA + currentValueB));
                        }
                }
                return retVal;
        } // addDents()

        /**
   * @param   a,b       the two Dents which are to be multiplied together (ie.  all the totals for the NCPs in the tables are to
   *                    be individually multiplied (& probabilities multiplied) and a new table formed and returned.
   * @return  Dent      a new Dent object, the result of combining a and b by the just described multiply procedure.
   * @throws  IllegalDentException
   */
        public static Dent multiplyDents(Dent a, Dent b) throws IllegalDentException {
                // Values multiply pairwise. {1:0.5, 2:0.5} × {2:0.5, 3:0.5} gives {2:0.25, 3:0.25,
                // 4:0.25, 6:0.25}.
                Dent retVal;

                if (!(a.isAboutOne(a.totalProb))) {
                        throw new IllegalDentException("total probability for parameter " + 1 + " is not equal to 100%");
                }
                if (!(b.isAboutOne(b.totalProb))) {
                        throw new IllegalDentException("total probability for parameter " + 2 + " is not equal to 100%");
                }
                if (!(a.getDentType().equals(b.getDentType()))) {
                        throw new IllegalDentException("Uncomparable Dent types");
                }
                // a and b are both dents of the same type so multiplication can be performed

                retVal = new Dent(a.getDentType());

                if (a.simplified || b.simplified) {
                        retVal.simplified = true;
                }


                double currentProbA, currentValueA, currentProbB, currentValueB;
                Set a_keys = a.value_to_prob.keySet();
                Set b_keys = b.value_to_prob.keySet();

                for (Iterator a_it = a_keys.iterator(); a_it.hasNext();) {
                        currentValueA = ((Double) (a_it.next())).doubleValue();
                        currentProbA = ((Double) a.value_to_prob.get(new Double(currentValueA))).doubleValue();

                        for (Iterator b_it = b_keys.iterator(); b_it.hasNext();) {
                                currentValueB = ((Double) (b_it.next())).doubleValue();
                                currentProbB = ((Double) b.value_to_prob.get(new Double(currentValueB))).doubleValue();
                                retVal.addNCPC((currentProbA * currentProbB), (currentValueA * currentValueB));
                        }
                }

                return retVal;
        } // multiplyDents()


        /**
   * @param   target    the Dent object with which a 'value' (QoS metric) is to be added
   * @param   value     the value that is to be added to the QoS metric associated with each non-conditional probability
   *                    in the Dent target of the operation
   * @return  Dent      a new Dent created out of the result of adding the constant to the Dent
   */
        public static Dent addConstant(Dent target, double value) throws IllegalDentException
        {
                if (!(target.isAboutOne(target.totalProb)))
                {
                        throw new IllegalDentException("total probability for this Dent is not equal to 100%");
                }

                throw new UnsupportedOperationException("Method addConstant() not yet implemented.");

        } // addConstant()


        /**
   * @param   target    the Dent object to be multiplied
   * @param   value     the value that is to be multiplied by the QoS metric associated with each non-conditional probability
   *                    in the Dent target of the operation
   * @return  Dent      a new Dent created out of the result of multiplying the Dent with the constant
   */
        public static Dent multiplyConstant(Dent target, double value) throws IllegalDentException
        {
                if (!(target.isAboutOne(target.totalProb)))
                {
                        throw new IllegalDentException("total probability for this Dent is not equal to 100%");
                }

                throw new UnsupportedOperationException("Method multiplyConstant() not yet implemented.");

        } // multiplyConstant()


        private Double getClosestXButNotOver(double x) {


                Double key = new Double(x);
                Double retVal = key;
                if (!(value_to_prob.containsKey(key))) {                                        // first see if the exact value is in the Dent already
                        Iterator it = value_to_prob.keySet().iterator();
                        Double closest_but_not_over = new Double(0.0);
                        while (it.hasNext()) {
                                Double next = (Double) it.next();
                                if (!(next.compareTo(closest_but_not_over) > 0)) continue;              // not a winner - move along
                                if (!(next.compareTo(retVal) <= 0)) continue;           // not a winner - move along

                                // it must be the first or the new "winner" closest to x without going over

                                closest_but_not_over = next;                    // save the winner in a variable
                        }
                        retVal = closest_but_not_over;                          // retVal gets best found value
                        key = retVal;                                                                   // key is set to the same value as retVal in this case
                }


                return retVal;                                                                  // if exact, returns x, if not exact returns the biggest entry not over x
        }


        public String toString() {
                String ret = new String();
                ret = "Dent: \n";
                ret += "Type: " + this.getDentType() + "\n";

                Set my_keys = value_to_prob.keySet();

                Double next_key, value;

                // Entries appear in Hashtable order, not in value order.
                for (Iterator it = my_keys.iterator(); it.hasNext();) {
                        next_key = (Double) it.next();
                        value = (Double) (value_to_prob.get(next_key));

                        ret += "Value: " + (next_key).toString() + "\n";
                        ret += "Probability: " + value.toString() + "\n";

                }

                return ret;
        }

        /**
         * Rounds each value to an integer, using floor for RIGHT_BOUNDED and ceil otherwise. With
         * ceil, 1.2 and 1.7 both become 2.0 and merge. It does nothing again until addNCPC clears
         * the flag.
         */
        public void simplify(int bound_type) {

                if (!simplified) {
                        Hashtable h = new Hashtable();

                        // first copy the current NCPC's elsewhere for safekeeping
                        h.putAll(this.value_to_prob);
                        // The table and total are cleared so that re-adding the same probabilities
                        // stays within the addNCPC limit.
                        value_to_prob.clear();
                        totalProb = 0.0;

                        Set orig_keys = h.keySet();

                        Double next_key;
                        double val, prob;
                        for (Iterator it = orig_keys.iterator(); it.hasNext();) {
                                next_key = (Double) (it.next());
                                prob = ((Double) h.get(next_key)).doubleValue();
                                val = 0;
                                if (bound_type == RIGHT_BOUNDED) {
                                        val = Math.floor(next_key.doubleValue());
                                } else {
                                        val = Math.ceil(next_key.doubleValue());
                                }
                                try {
                                        addNCPC(prob, val);
                                } catch (IllegalDentException ide) {
                                } // can't happen - prob hasn't changed at all...
                        }
                        simplified = true;
                }
        }


        /**
         * Moves values onto multiples of increment. RIGHT_BOUNDED moves down, so 17 with 5 gives
         * 15. Otherwise it moves up, so 17 gives 20 and -3 gives 0, and an exact 15 stays. It runs
         * even if simplified is already set.
         */
        public void simplifyToNearest(int bound_type, long increment) {
                // A zero increment returns early, since it has no multiples to move onto.
                if (increment == 0) return;

                Hashtable h = new Hashtable();

                // first copy the current NCPC's elsewhere for safekeeping
                h.putAll(this.value_to_prob);
                this.value_to_prob.clear();
                totalProb = 0.0;

                Set orig_keys = h.keySet();

                Double next_key;
                double val, prob;
                for (Iterator it = orig_keys.iterator(); it.hasNext();) {
                        next_key = (Double) (it.next());
                        prob = ((Double) h.get(next_key)).doubleValue();
                        val = 0;
                        if (bound_type == RIGHT_BOUNDED) {
                                val = Math.floor(next_key.doubleValue() / increment) * increment;
                        } else {
                                val = Math.ceil(next_key.doubleValue() / increment) * increment + 0.0;   // + 0.0 makes -0.0 a 0.0
                        }
                        try {
                                addNCPC(prob, val);
                        } catch (IllegalDentException ide) {
                        } // can't happen - prob hasn't changed at all...
                }
                simplified = true;
        } // simplifyToNearest()

}// EOM Dent
