package hu.lorvirix.ntak.escpos.builder;

import hu.lorvirix.ntak.escpos.common.EscPosConstants;
import hu.lorvirix.ntak.escpos.exception.EscPosInternalException;
import hu.lorvirix.ntak.escpos.model.enumeration.EscPosJustification;
import hu.lorvirix.ntak.escpos.model.enumeration.EscPosQrErrorCorrectionLevel;
import hu.lorvirix.ntak.escpos.model.enumeration.EscPosQrModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

/**
 * Accumulates ESC/POS bytes in memory. Every method appends to one buffer in call order, so the
 * order of calls is the order the printer receives the commands.
 */
public class EscPosCommandBuilder {

    private final static String IBM_852_CHARSET = "IBM852";

    private final ByteArrayOutputStream byteArrayOutputStream;

    /**
     * Saját példányt hoz létre az escPos utasítások formázott felépítéséhez, kiírásához.
     */
    public EscPosCommandBuilder() {
        byteArrayOutputStream = new ByteArrayOutputStream();
        // Every new builder starts with the initialize command followed by the code page
        // selection. The text methods encode in IBM852 to match that code page.
        write(EscPosConstants.INITIALIZE_PRINTER);
        write(EscPosConstants.INIT_CODE_PAGE_TO_HUNGARIAN);
    }

    /**
     * Az eddig összeállított parancsokból egy byte tömböt ad vissza, majd törli a reteszt, hogy más parancsainkat is
     * fel tudjuk építeni.
     *
     * @return visszaadja az eddig felépített retesz elemeiből egy byte tömbben.
     */
    public byte[] flush() {
        // After the reset the buffer is empty, and the initialize and code page bytes are not
        // written again. Call init() if the next batch needs them.
        final byte[] result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.reset();
        return result;
    }

    /**
     * A nyomtató inicializálása.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder init() {
        write(EscPosConstants.INITIALIZE_PRINTER);
        return this;
    }

    /**
     * A nyomtató főbb jellemzőinek az alapértelmezett jellemzőkre való visszaállítása.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder reset() {
        // Bold, justification and font size go back to their defaults. Code page and QR settings
        // are left unchanged.
        return resetBold()
                .resetJustification()
                .resetFontSize();
    }

    /**
     * 1 sornyi köz lesz kiírva.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder feed() {
        write(EscPosConstants.FEED);
        // This is the line count argument that FEED expects.
        write(1);
        return this;
    }

    /**
     * A paraméterként átadott értéknek megfelelő mennyiségű új sor hozzáadása a kiíráshoz.
     *
     * @param lineCount A hozzáadni kívánt üres sorok száma.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder feed(final int lineCount) {
        write(EscPosConstants.FEED);
        // Only the low eight bits are kept, so a lineCount of 256 sends 0.
        write(lineCount);
        return this;
    }

    /**
     * A papír teljes levágásnak parancsának hozzáadása.
     *
     * @return A metódus hozzáfűzési részét lezáró sor, ezzel még hozzáadhatunk újabb parancsokat a retesz soraihoz.
     */
    public EscPosCommandBuilder cut() {
        write(EscPosConstants.CUT);
        return this;
    }

    /**
     * A papír részleges levágásának parancsának hozzáadása.
     *
     * @return A metódus hozzáfűzési részét lezáró sor, ezzel még hozzáadhatunk újabb parancsokat a retesz soraihoz.
     */
    public EscPosCommandBuilder halfCut() {
        write(EscPosConstants.HALF_CUT);
        return this;
    }

    /**
     * A paraméterként átadott igazítás módnak megfelelően kerül be a kód, hogy nyomtatásnál az adott igazítást
     * használja.
     *
     * @param justification Az elvárt igazítás mód. Java enum-ot vár bemenetként. Nem lehet null!
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder setJustification(final EscPosJustification justification) {
        write(EscPosConstants.SET_JUSTIFICATION);
        // A null justification throws a NullPointerException here. By then SET_JUSTIFICATION is
        // already in the buffer.
        write(justification.getCode());
        return this;
    }

    /**
     * Alapértelmezett igazítás beállítása, amivel a bal oldalhoz igazítva kerül nyomtatásra a szöveg.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder resetJustification() {
        write(EscPosConstants.SET_JUSTIFICATION);
        write(EscPosJustification.LEFT.getCode());
        return this;
    }

    /**
     * A bold mód bekapcsolása.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder setBold() {
        return setToBold(1);
    }

    /**
     * A bold módot kikapcsolása.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder resetBold() {
        return setToBold(0);
    }

    /**
     * Betűméret változtatása.
     *
     * @param width  Ez a szélesség. 0 esetén az alapértelmezett méret lesz használva.
     * @param height Ez a magasság. 0 esetén az alapértelmezett méret lesz használva.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder setFontSize(final int width, final int height) {
        write(EscPosConstants.SET_FONT_SIZE);
        // Width goes in the high four bits and height in the low four. For example, width 1 and
        // height 2 give 16 | 2 = 18.
        write(width << 4 | height);
        return this;
    }

    /**
     * Nyomtatás beállítások visszaállítása alapértelmezett betűméretre.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder resetFontSize() {
        return setFontSize(0, 0);
    }

    /**
     * A '-' karakter ismétlése a paraméterként átadott számban, vízszintes vonal rajzolására.
     *
     * @param rowLength Az elvárt hossz.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder writeRowOfLine(final int rowLength) {
        // The font size is reset so the dashes print at the default width. It stays reset after
        // this call returns.
        resetFontSize();
        // A zero or negative rowLength prints only an empty line.
        writeLine(StringUtils.repeat('-', rowLength));
        return this;
    }

    /**
     * Kinyomtat egy QR kódot a nyomtatóban.
     *
     * @param data A szöveges adat, amit a QR-be kódolni szeretnénk.
     * @param size a QR kód mérete, lehetséges értékei 1-től 16-ig. 1-nél kisebb érték esetén a kód 1-es, 16-nál
     *             nagyobb érték esetén 16-os méretű lesz.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder printQr(final String data, final int size) {
        // The QR settings must come before the store, and the print must come last. The print only
        // emits what the store step put into the printer's symbol storage.
        selectModelWithFunction165();
        selectSizeWithFunction167(size);
        selectErrorCorrelationLevelWithFunction169();
        storeDataToSymbolStorageAreaWithFunction180(data);
        printFromSymbolStorageAreaWithFunction181();
        return this;
    }

    /**
     * Kinyomtat egy QR kódot a nyomtatóban.
     *
     * @param data A szöveges adat, amit a QR-be kódolni szeretnénk.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder printQr(final String data) {
        return printQr(data, 12);
    }

    /**
     * Egy egész szám értéket fűz a reteszhez, amely egy byte-ként kerül be.
     *
     * @param data az egész szám érték, amit a rendszer a kiírni kívánt adatok közé fűz.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder write(final int data) {
        // ByteArrayOutputStream keeps only the low byte of the int.
        byteArrayOutputStream.write(data);
        return this;
    }

    /**
     * Egy byte értéket fűz a reteszhez.
     *
     * @param data az egy byte érték, amit a rendszer a kiírni kívánt adatok közé fűz.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder write(final byte data) {
        byteArrayOutputStream.write(data);
        return this;
    }

    /**
     * Bekerül a reteszbe, a paraméterként kapott érték bájtjai.
     *
     * @param data A reteszhez hozzáfűzni kívánt bájt tömb.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder write(final byte[] data) {
        try {
            // This write overload declares IOException. A null array throws a NullPointerException
            // instead.
            byteArrayOutputStream.write(data);
            return this;
        } catch (final IOException exception) {
            throw new EscPosInternalException("Probléma lépett fel adatok output stream-be írása közben.");
        }
    }

    /**
     * A paraméterként átadott szöveg sortörés nélkül kerül be a sorozatba, így a következő kiírás
     * közvetlenül a megadott utolsó karakter után folytatódik.
     *
     * @param data Tetszőleges szöveges érték, amit a nyomtatónak visszaadunk megjelenítésre.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder write(final String data) {
        try {
            // No line feed is added, so the next text continues on the same line.
            byteArrayOutputStream.write(data.getBytes(Charset.forName(IBM_852_CHARSET)));
            return this;
        } catch (final IOException exception) {
            throw new EscPosInternalException("Probléma lépett fel szöveg output stream-be írása közben.");
        }
    }

    /**
     * A paraméterként átadott szöveg sortöréssel lezárva kerül be a sorozatba, így a következő kiírás új sorban
     * kezdődik.
     *
     * @param data Tetszőleges szöveges érték, amit a nyomtatónak visszaadunk megjelenítésre.
     *
     * @return visszaadja a példányt, hogy folytatódhasson a metódus hívás lánc.
     */
    public EscPosCommandBuilder writeLine(final String data) {
        // The "\n" is the LF byte, which ends the printed line.
        final String dataWithNewLine = data + "\n";
        try {
            byteArrayOutputStream.write(dataWithNewLine.getBytes(Charset.forName(IBM_852_CHARSET)));
            return this;
        } catch (final IOException exception) {
            throw new EscPosInternalException("Probléma lépett fel szöveg output stream-be írása közben.");
        }
    }

    private EscPosCommandBuilder setToBold(final int isBold) {
        write(EscPosConstants.SET_BOLD);
        write(isBold);
        return this;
    }

    private void selectModelWithFunction165() {
        write(EscPosConstants.Qr.SET_MODEL);
        write(EscPosQrModel.MODEL_1.getCode());
    }

    private void selectSizeWithFunction167(final int size) {
        write(EscPosConstants.Qr.SET_SIZE);
        if (size < 1) {
            // Sizes are clamped to 1..16. For example, 0 becomes 1 and 20 becomes 16.
            write(1);
        } else {
            write(Math.min(size, 16));
        }
    }

    private void selectErrorCorrelationLevelWithFunction169() {
        write(EscPosConstants.Qr.SET_ERROR_CORRELATION_LEVEL);
        write(EscPosQrErrorCorrectionLevel.QR_ECLEVEL_M_15.getCode());
    }

    private void storeDataToSymbolStorageAreaWithFunction180(final String data) {
        /* pL + pH * 256 = len(string) + 3 */
        final int numberOfBytes = data.length() + 3;
        // The length is split into low and high bytes. For example, 297 characters give 300, so pL
        // = 44 and pH = 1.
        final int pLValue = numberOfBytes & 0xff;
        final int pHValue = (numberOfBytes & 0xff00) >> 8;

        write(EscPosConstants.Qr.FUNCTION_INIT);
        write(pLValue);
        write(pHValue);
        write(EscPosConstants.Qr.STORE_TO_SYMBOL_STORAGE_MIDDLE_BYTES);
        // The store command's length was counted from data.length(). The bytes written here come
        // from the IBM852 encoding of the same string.
        write(data);
    }

    private void printFromSymbolStorageAreaWithFunction181() {
        write(EscPosConstants.Qr.PRINT_FROM_SYMBOL_STORAGE);
    }

}
