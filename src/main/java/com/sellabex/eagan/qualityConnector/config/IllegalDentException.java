/*
 * Checked exception carrying a message, thrown by Dent when probabilities or types break its
 * rules.
 */
package com.sellabex.eagan.qualityConnector.config;

public class IllegalDentException extends Exception {

        public IllegalDentException(String details) {
                super(details);
        }

}// EOM IllegalDentException
