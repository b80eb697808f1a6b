package ru.sollenix.gymapplib.market;

/**
 * The store page of the workout diary's pro edition.
 */
public class AppProMarketPage extends GuideProMarketPage {

    @Override
    protected String getPackage() {
        return "ru.sollenix.gymapppro";
    }
}
