/*
 * Reads the first sheet of an .xlsx workbook with Apache POI XSSF into a matrix of cell text.
 * Procesar has the same shape as the .xls reader, with these differences: open failures are logged
 * and rethrown, and every matrix row is pre-filled so absent rows read as "". TipoCelda also works
 * differently: numeric cells go through BigDecimal, date-formatted cells become dd/MM/yyyy in any
 * row, and any failure while reading a cell gives an empty value. Only the value element of
 * TipoCelda's result reaches the matrix.
 */
package com.elbezo.parseo;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CoviXLSX {

    public ArrayList Filas = new ArrayList();
    String RutaXLS = "";

    /**
     * Only stores the path; the workbook is opened in Procesar.
     */
    public CoviXLSX(String RutaXLS) throws Exception {
        this.RutaXLS = RutaXLS;
    }

    public String[][] Procesar() throws Exception {
        FileInputStream fs = null;
        XSSFWorkbook wb = null;
        try {
            fs = new FileInputStream(RutaXLS);
            wb = new XSSFWorkbook(fs); // Para archivos de versiones de excel mayores a 2007
        } catch (Exception ex) {
            Logger.getLogger(CoviXLSX.class.getName()).log(Level.SEVERE, null, ex);
            // The new exception carries only the original's text, so its type and stack trace are
            // available only in the log.
            throw new Exception(ex.toString());
        }
        XSSFSheet sheet = wb.getSheetAt(0);
        String Retorno[][] = null;
        XSSFRow row = sheet.getRow(0);
        // Row 0 must exist, and its physical cell count becomes the width for every row.
        int columnas = row.getPhysicalNumberOfCells();

        int filas = sheet.getLastRowNum() + 1; // Ingresamos el numero de filas
        Retorno = new String[filas][columnas];
        for (int i = 0; i < filas; i++) { // recorremos las filas
            row = sheet.getRow(i);
            // Every row is read as wide as the header; absent cells, and those of blank rows, are "".
            Arrays.fill(Retorno[i], "");
            if (row != null) {
                for (int j = 0; j < columnas; j++) { // recorremos las columnas
                    XSSFCell cell = row.getCell(j);
                    if (cell != null) {
                        String[] Valores = TipoCelda(cell, i);
                        String Valor = Valores[1];
                        if (Valor == null) {
                            Valor = "";
                        }
                        Retorno[i][j] = Valor;
                    }

                }

            }

        }

        return Retorno;
    }

    /**
     * Returns {type, value, integer length + 1, decimal length}. An exception while reading is
     * printed and blanks the value, keeping whatever type was set before it.
     */
    private String[] TipoCelda(XSSFCell cell, int i) {
        String Tipo = "VARCHAR2";

        String Valor = "";
        int TamEntero = 0, TamDecimal = 0;
        try {
            switch (cell.getCellType()) {
                case XSSFCell.CELL_TYPE_FORMULA:
                    Tipo = "FORMULA";
                    // The cached string result is tried first. A numeric result makes that call
                    // throw, so the number text such as "15.0" is used instead; the formula text
                    // itself is never returned.
                    try {
                        Valor = cell.getStringCellValue();
                    } catch (Exception e) {
                        Valor = cell.getNumericCellValue() + "";
                    }
                    break;
                case XSSFCell.CELL_TYPE_NUMERIC:
                    Tipo = "NUMBER";
                    // BigDecimal.valueOf goes through the double's text, so 1.5E7 prints as
                    // "1.5E+7" and the split below yields ["1.5", "+7"].
                    BigDecimal ValorD = BigDecimal.valueOf(cell.getNumericCellValue());
                    String ValorStr = String.valueOf(ValorD);
                    String[] ArrValorE = ValorStr.toLowerCase().split("e");
                    // The fraction is kept and a whole value drops ".0": "12.75" stays, "12.0" gives "12".
                    Valor = ValorD.stripTrailingZeros().toPlainString();
                    // A positive exponent is expanded in decimal, so "1.5E+7" becomes 1.5 × 10^7,
                    // printed as "15000000". Negative exponents keep the plain text above.
                    if (ArrValorE.length>1&&ArrValorE[1].indexOf("+")==0) {
                        BigDecimal bigDecimal=new BigDecimal(ArrValorE[0]).scaleByPowerOfTen(Integer.parseInt(ArrValorE[1].substring(1)));
                        Valor=bigDecimal.toPlainString();
                    }
                    TamEntero = ((Valor.indexOf(".") == -1) ? Valor.length() : Valor.indexOf("."));
                    TamDecimal = (Valor.length() - TamEntero);
                    // This check runs after the number text has been built, so a date-formatted
                    // cell replaces it with day/month/year in every row, not just the header.
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        DateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                        Valor = fmt.format(cell.getDateCellValue());
                    }

                    // This overwrites the counted digits, so the third element is "38" for every
                    // numeric cell, while TamDecimal keeps its count.
                    TamEntero = 37;
                    break;
                case XSSFCell.CELL_TYPE_BOOLEAN:
                    Tipo = "BOOLEAN";
                    Valor = "" + cell.getBooleanCellValue();
                    break;
                case XSSFCell.CELL_TYPE_BLANK:
                    Tipo = "NUMBER";
                    Valor = "0";
                    break;
                case XSSFCell.CELL_TYPE_STRING:
                    Tipo = "VARCHAR2";
                    // Appending "" turns a null result into the text "null".
                    Valor = cell.getStringCellValue() + "";
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Valor = "";
        }
        // Unlike the .xls reader, row 0 is not forced to NUMBER. Text such as "007" is still
        // labelled NUMBER, while the "" left by a failure is not.
        if (isNumeric(Valor)) {
            Tipo = "NUMBER";
        }
        TamEntero = (TamEntero == 0 ? Valor.length() : TamEntero);
        return new String[]{Tipo, Valor, (TamEntero + 1) + "", TamDecimal + ""};
    }

    /**
     * True exactly when Double.parseDouble accepts the text.
     */
    private boolean isNumeric(String cadena) {
        try {
            Double.parseDouble(cadena);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    

}
