// Stand-in for the platform class atg.web.PageFragment: a configured page that a page includes.
package atg.web;

public class PageFragment {
}
