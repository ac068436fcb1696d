// Stand-in for the ad mediation library (not served): the ad networks it mediates.
package app.cpmatrix;

public enum Channel {
    FAN, CP, GAD, DFP
}
