package cn.com.bravono.taxi.widget;

/**
 * A week's money of MoneyItemBean; the app reads nothing from it yet.
 */
public class MoneyWeek {
}
