/*
 * Gson model of the incentive report reply: status, message, entries.
 */
package com.obvalin.model.incentive;

import java.util.List;

public class IncentiveResponse {
    public int status;
    public String message;
    public List<IncentiveData> data;
}
