/*
 * Holds where one image comes from and how its address is cut out of a page.
 */
package ixsavio.pog;

//// Источник картинки для load_Image
public class MAP {
    public String sName; // локальный файл
    public String sURL; // страница или картинка
    public String sStart, sEnd; // метки вокруг адреса картинки на странице
    public String sBegin; // приставка к вырезанному адресу
}
