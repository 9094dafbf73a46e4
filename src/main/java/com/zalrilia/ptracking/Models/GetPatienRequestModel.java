/*
 * Gson model of the patient search answer: a flag and a message at the top level, with the rows
 * nested two levels down, so a caller reaches the list as getData().getData(). The outer Data is
 * null when the JSON has no data object.
 */
package com.zalrilia.ptracking.Models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Answer of the patient search. When isException is true, messages says why and data is empty.
 */
public class GetPatienRequestModel {

    @Expose
    private boolean isException;
    @Expose
    private String messages;
    @Expose
    private Data data;

    public boolean getIsException() {
        return isException;
    }

    public String getMessages() {
        return messages;
    }

    public Data getData() {
        return data;
    }

    /**
     * The page of matching rows.
     */
    public static class Data {

        @Expose
        private List<Patient> data;

        public List<Patient> getData() {
            return data;
        }
    }

    /**
     * One row of the search. Any field absent from the JSON stays null, so a caller must handle a
     * null name, CNIC or phone.
     */
    public static class Patient {

        @Expose
        private String patientName;
        @Expose
        private String cNIC;
        @Expose
        private String phoneNo;

        public String getPatientName() {
            return patientName;
        }

        public String getcNIC() {
            return cNIC;
        }

        public String getPhoneNo() {
            return phoneNo;
        }
    }
}
