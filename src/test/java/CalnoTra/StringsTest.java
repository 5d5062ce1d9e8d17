package CalnoTra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {

    @Test
    public void eachLanguageOfTheFirstStartMenuLoadsItsFullTable() throws Throwable {
        String[] codes = {"EN", "FR", "DE", "ES", "IT"};
        String[] play = {"Play", "Jouer", "Spielen", "Jugar", "Gioca"};
        String[] bag = {"Bag", "Sac", "Tasche", "Bolso", "Borsa"};
        for (int language = 0; language < 5; language++) {
            Phone phone = new Phone();
            phone.toMainMenu(language);
            assertEquals(codes[language], phone.get("MainCanvas", "languageCode"));
            assertEquals(215, ((String[]) phone.get("MainCanvas", "strings")).length);
            assertEquals(play[language], phone.string(12));
            assertEquals(bag[language], phone.string(214));
        }
    }
}
