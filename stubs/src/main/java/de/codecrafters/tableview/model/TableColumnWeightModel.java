/*
 * Stand-in for SortableTableView's column model (the library is not served here), written from
 * this app's calls: each column's share of the width is its weight over the sum of the weights.
 */
package de.codecrafters.tableview.model;

public class TableColumnWeightModel {
    private final int[] weights;

    public TableColumnWeightModel(int columnCount) {
        weights = new int[columnCount];
        java.util.Arrays.fill(weights, 1);
    }

    public void setColumnWeight(int columnIndex, int weight) {
        weights[columnIndex] = weight;
    }

    public int getColumnWeight(int columnIndex) {
        return weights[columnIndex];
    }

    public int getColumnCount() {
        return weights.length;
    }
}
