/*
 * Writes PDF reports with the iText library to the file path given at construction, from a sketch
 * bitmap, a title and optional table data. Two constructors build their fonts and generate the
 * file at once. The one taking SketchDataInfo items writes an orange-backed title chunk and the
 * scaled bitmap through generatePDF. The one taking title and content string lists writes a title
 * and an evenly split table through generatePDF2. The four-argument constructor only stores its
 * inputs, and the caller then calls generatePDF1, which creates its own font and reports success
 * as a boolean. Each generator opens a new Document over a FileOutputStream on url and closes it
 * after adding content.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Metrica.Plan.R;
import com.Bralatro.iMeter.sketch3.bean.SketchDataInfo;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class PDFWriterDemo {

    private Context context;
    /**
     * Destination path; each generator opens a new FileOutputStream on it, which replaces any
     * existing file.
     */
    private String url;//pdf文件路径
    /**
     * Read by getContent, which every bitmap-based generator calls, so it must be non-null there.
     */
    private Bitmap bmp;//作图
    private ArrayList<SketchDataInfo> metas;
    /**
     * Column headers for getTable2; its size sets the column count.
     */
    private ArrayList<String> excelTitleList;
    /**
     * Cell texts for getTable2 in row-major order, with one entry per column for each row.
     */
    private ArrayList<String> excelContentList;
    /**
     * 30 pt title font built from the CJK base font, in the generating constructors or in
     * generatePDF1.
     */
    private Font textFont;
    private Font textFont2;
    /**
     * 10 pt variant of the same base font, used for every table cell.
     */
    private Font textFont3;
    private String titleName;//试图名称
    
    /**
     * Meant to follow the four-argument constructor, which sets no fonts, so it builds textFont
     * itself before writing a plain title paragraph and the fitted bitmap. True is returned only
     * after document.close() completes. An IOException or DocumentException yields false, while
     * any other exception, such as the one a null bmp causes, propagates.
     */
    public boolean generatePDF1() {
        boolean isSuccess = false;
        try {
            // STSongStd-Light with UniGB-UCS2-H is an iText Asian CMap font able to render Chinese
            // text; NOT_EMBEDDED leaves the glyphs to the PDF viewer.
            BaseFont bf = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            textFont = new Font(bf, 30);
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(url));
            document.open();
            /* -----------------------开始-------------------------------- */
            Paragraph p = new Paragraph(titleName, textFont);
            document.add(p);

            Image i1 = getContent(document);
            i1.setAlignment(Image.MIDDLE);
            document.add(i1);

            /* -----------------------结束-------------------------------- */
            document.close();
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        } catch (DocumentException e) {
            isSuccess = false;
        }
        return isSuccess;
    }
    
    /**
     * Stores inputs only and writes nothing; call generatePDF1 afterwards to produce the file.
     */
    public PDFWriterDemo(Context context, String url, Bitmap bmp, String titleName) {
        super();
        this.context = context;
        this.bmp = bmp;
        this.url = url;
        this.titleName = titleName;
    }

    /**
     * 参数传递
     */
    public PDFWriterDemo(Context context, String url, ArrayList<SketchDataInfo> metas, Bitmap bmp, String titleName) {
        super();
        this.context = context;
        this.metas = metas;
        this.bmp = bmp;
        this.url = url;
        this.titleName = titleName;

        // Generation runs inside the constructor and any failure is only printed, so the object is
        // returned normally and the caller cannot tell whether the file was written.
        try {
            BaseFont bf = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            textFont = new Font(bf, 30);
            textFont2 = new Font(Font.FontFamily.COURIER, 30);
            textFont3 = new Font(bf, 10);
            generatePDF();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 参数传递
     */
    public PDFWriterDemo(Context context, String url, String titleName, ArrayList<String> excelTitleList, ArrayList<String> excelContentList) {
        super();
        this.context = context;
        this.url = url;
        this.titleName = titleName;
        this.excelTitleList = excelTitleList;
        this.excelContentList = excelContentList;

        // Fonts must exist first because generatePDF2 and getTable2 read textFont and textFont3;
        // the table document is then written immediately.
        try {
            BaseFont bf = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            textFont = new Font(bf, 30);
            textFont3 = new Font(bf, 10);
            generatePDF2();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 备份方案 尚未使用
     */
    private String generatePDFBak() throws DocumentException, MalformedURLException, IOException {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(url));
        document.open();
        /* -----------------------开始-------------------------------- */
        Image i1Header = getHeader(document);
        Image footer = getFooter(document);

        document.add(i1Header);
        Paragraph p = new Paragraph(titleName, textFont);
        document.add(p);

        Image i1Small = getContent(document);
        i1Small.setAlignment(Image.MIDDLE);

        document.add(i1Small);

        document.add(footer);
        /* -----------------------结束-------------------------------- */
        document.newPage();

        document.add(i1Header);
        Paragraph p2 = new Paragraph(titleName, textFont);
        document.add(p2);

        PdfPTable t = getTable(document);
        document.add(t);

        document.add(footer);
        document.close();
        return "";
    }

    /**
     * 生成带标题和图形的PDF
     */
    private String generatePDF() throws DocumentException, MalformedURLException, IOException {
        // Writes one flow of content: the highlighted title chunk, then the bitmap from
        // getContent.
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(url));
        document.open();

        /* -----------------------开始-------------------------------- */
        Chunk chunk = new Chunk(titleName, textFont);
        // Padding around the text background: 2 points left and right, 0.5 below and 1.5 above.
        chunk.setBackground(BaseColor.ORANGE, 2, 0.5f, 2, 1.5f);
        // Lifts the title baseline 10 points above the normal line position.
        chunk.setTextRise(10f);

        document.add(chunk);
        Image i1Small = getContent(document);
        i1Small.setAlignment(Image.MIDDLE);

        document.add(i1Small);

        /* -----------------------结束-------------------------------- */
        document.close();
        return "";
    }

    /**
     * 示例图形
     */
    private Image getContent(Document document) throws BadElementException, MalformedURLException, IOException {
        // Encodes bmp as PNG into memory so iText can build an Image from the bytes, then scales
        // it to fit a box 150 points narrower and 250 points shorter than the page, keeping the
        // aspect ratio.
        Image i1;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 90.
        bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
        i1 = Image.getInstance(stream.toByteArray());
        i1.setAlignment(Image.MIDDLE);
        // With the default A4 page (595 x 842 points) the box is 445 x 592; an image sized 1080 x
        // 1920 gets factor min(445/1080, 592/1920) ≈ 0.308 and ends near 333 x 592.
        i1.scaleToFit(document.getPageSize().getWidth() - 150, document.getPageSize().getHeight() - 250);
        return i1;
    }

    /**
     * pdf文档的页脚，图片，重复表头，表尾等等（页尾）
     */
    private Image getFooter(Document document) throws BadElementException, MalformedURLException, IOException {

        // Decodes the pdf_logo drawable, shrinks it to 10 percent and pins it 210 points left of
        // the right page edge and 40 points above the bottom; with an absolute position set,
        // document.add draws it there instead of in the text flow.
        Image i1;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_logo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        i1 = Image.getInstance(stream.toByteArray());
        i1.setAlignment(Image.RIGHT | Image.TEXTWRAP);
        i1.scalePercent(10);
        i1.setAbsolutePosition(document.getPageSize().getWidth() - 210, 40);
        return i1;
    }

    /**
     * pdf文档的页脚，图片，重复表头，表尾等等（页头）
     */
    private Image getHeader(Document document) throws BadElementException, MalformedURLException, IOException {

        // Same logo and scaling as getFooter, but placed 70 points below the top edge; on A4 that
        // is x 385, y 772.
        Image i1;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_logo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        i1 = Image.getInstance(stream.toByteArray());
        i1.setAlignment(Image.RIGHT | Image.TEXTWRAP);
        i1.scalePercent(10);
        i1.setAbsolutePosition(document.getPageSize().getWidth() - 210, document.getPageSize().getHeight() - 70);
        return i1;
    }

    /**
     * 列表
     */

    private PdfPTable getTable(Document document) throws DocumentException {
        //生成表格
        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(90);
        table.setSpacingBefore(20);//设置表格上面空白宽度
        float[] widths = {0.15f, 0.15f, 0.35f, 0.35f};
        table.setWidths(widths);

        String length = context.getString(R.string.length);
        Paragraph p1 = new Paragraph(length, textFont3);
        PdfPCell cell1 = new PdfPCell(p1);
        cell1.setBorderWidth(0);
        table.addCell(cell1);

        String gradient = context.getString(R.string.gradient);
        Paragraph p2 = new Paragraph(gradient, textFont3);
        PdfPCell cell2 = new PdfPCell(p2);
        cell2.setBorderWidth(0);
        table.addCell(cell2);

        String name = context.getString(R.string.name);
        Paragraph p3 = new Paragraph(name, textFont3);
        PdfPCell cell3 = new PdfPCell(p3);
        cell3.setBorderWidth(0);
        table.addCell(cell3);

        String description = context.getString(R.string.description);
        Paragraph p4 = new Paragraph(description, textFont3);
        PdfPCell cell4 = new PdfPCell(p4);
        cell4.setBorderWidth(0);
        table.addCell(cell4);
        int size = metas.size();
        for (int i = 0; i < size; i++) {
            SketchDataInfo sketchDataInfo = metas.get(i);
            String measureData = sketchDataInfo.getMeasureData();
            String gradient1 = sketchDataInfo.getGradient();
            String itemName = sketchDataInfo.getItemName();
            String description1 = sketchDataInfo.getDescription();
            Paragraph pp1 = new Paragraph(measureData, textFont3);
            PdfPCell cell11 = new PdfPCell(pp1);
            cell11.setBorderWidth(0);
            cell11.setBorderWidthTop(1);
            table.addCell(cell11);

            Paragraph pp2 = new Paragraph(gradient1, textFont3);
            PdfPCell cell12 = new PdfPCell(pp2);
            cell12.setBorderWidth(0);
            cell12.setBorderWidthTop(1);
            table.addCell(cell12);

            Paragraph pp3 = new Paragraph(itemName, textFont3);
            PdfPCell cell13 = new PdfPCell(pp3);
            cell13.setBorderWidth(0);
            cell13.setBorderWidthTop(1);
            table.addCell(cell13);

            Paragraph pp4 = new Paragraph(description1, textFont3);
            PdfPCell cell14 = new PdfPCell(pp4);
            cell14.setBorderWidth(0);
            cell14.setBorderWidthTop(1);
            table.addCell(cell14);
        }

        return table;
    }

    /**
     * 通用数据导入
     */
    private String generatePDF2() throws DocumentException, MalformedURLException, IOException {
        // Writes the title paragraph followed by the table from getTable2, which may flow across
        // pages.
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(url));
        document.open();

        /* -----------------------开始-------------------------------- */
        Image i1Header = getHeader(document);
        Image footer = getFooter(document);

        Paragraph p = new Paragraph(titleName, textFont);
        document.add(p);

        PdfPTable t2 = getTable2(document);
        document.add(t2);

        /* -----------------------结束-------------------------------- */

        document.close();
        return "";
    }

    /**
     * Builds a table with one column per title and equal relative widths, then adds a top-ruled
     * header row followed by the content cells row by row.
     */
    private PdfPTable getTable2(Document document) throws DocumentException {
        Trace.i("getTable2");
        //生成表格
        int colSize = excelTitleList.size();
        PdfPTable table = new PdfPTable(colSize);
        // The table spans 98 percent of the usable page width, with 20 points of space above it.
        table.setWidthPercentage(98);
        table.setSpacingBefore(20);//设置表格上面空白宽度
        float[] widths = new float[colSize];
        for (int j = 0; j < colSize; j++) {
            // Relative widths, for example 33.33 each for 3 columns; PdfPTable uses only their
            // ratios.
            widths[j] = 100f / colSize;
            Trace.i("arrayOfFloat" + widths[j]);
        }
        table.setWidths(widths);
        for (int i = 0; i < colSize; i++) {
            String s = excelTitleList.get(i);
            Paragraph p1 = new Paragraph(s, textFont3);
            PdfPCell cell1 = new PdfPCell(p1);
            cell1.setBorderWidth(0);
            // Cells keep only a 1 point top border, which draws a horizontal rule between rows and
            // no vertical lines.
            cell1.setBorderWidthTop(1);
            table.addCell(cell1);
        }
        // Integer division drops an incomplete last row: 7 content entries with 3 columns give 2
        // rows, and the seventh entry is not written.
        int size = excelContentList.size() / colSize;
        for (int i = 0; i < size; i++) {
            for (int i2 = 0; i2 < colSize; i2++) {
                // Row-major index: row 1, column 2 of a 3-column table reads entry 1*3+2 = 5.
                String s = excelContentList.get(i * colSize + i2);
                Paragraph p1 = new Paragraph(s, textFont3);
                PdfPCell cell1 = new PdfPCell(p1);
                cell1.setBorderWidth(0);
                cell1.setBorderWidthTop(1);
                table.addCell(cell1);
            }
        }
        return table;
    }
}
