/*
 * Declares four empty marker interfaces; none has members, so implementing them adds no behaviour.
 */
package ui.album

interface AlbumActionListener

interface AlbumCallback

interface AlbumItemListener

interface AlbumListener
