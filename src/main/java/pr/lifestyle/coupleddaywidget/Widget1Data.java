/*
 * Plain holder of three int fields with no logic of its own.
 */
package pr.lifestyle.coupleddaywidget;

class Widget1Data {
    int nDay;
    int nWidgetHeartC;
    int nWidgetDayC;
}
