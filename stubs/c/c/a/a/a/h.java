// Stand-in for the in-app billing client's details of a purchase; the project's code only names it.
package c.c.a.a.a;

public class h {
}
