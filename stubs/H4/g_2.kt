// Stand-in for the data transport's factory type: hands out a transport by name.
package H4

interface g_2
